/*
 * All three accessors return the same lateinit context, which throws if read before it is set.
 */
package appcontext

import android.content.Context

/**
 * The application context, set when the app attaches.
 */
class AppContextHolder {
    companion object {
        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        fun context(): Context = context

        @JvmStatic
        fun getAppContext(): Context = context
    }
}
