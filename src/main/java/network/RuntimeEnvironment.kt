/*
 * init stores the application context, and the field is volatile so other threads see it once set.
 */
package network

import android.content.Context
import app.cache.LogAdapter

/** The context the network layer runs in. */
object RuntimeEnvironment {
    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context, logger: LogAdapter) {
        this.context = context.applicationContext
    }
}
