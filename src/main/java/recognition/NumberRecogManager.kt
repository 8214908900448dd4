/*
 * A process-wide singleton that caches whether the recognition package is installed and reads the
 * recognition switch.
 */
package recognition

import android.content.Context
import android.provider.Settings

/**
 * The link to the number-recognition app (package [RECOGNITION_PACKAGE]).
 */
class NumberRecogManager private constructor(private val context: Context) {
    /**
     * Null until preload runs, and volatile so a value set on a background thread is seen on other
     * threads.
     */
    @Volatile
    private var installed: Boolean? = null

    /** Looks the recognition app up once, off the main thread, so later checks answer at once. */
    fun preload() {
        // getPackageInfo throws when the package is absent, and runCatching turns that into false.
        installed = runCatching { context.packageManager.getPackageInfo(RECOGNITION_PACKAGE, 0) }.isSuccess
    }

    companion object {
        const val RECOGNITION_PACKAGE = "com.calrorix.number"
        const val ACTION_RECOGNITION_SETTINGS = "com.calrorix.number.action.RECOGNITION_SETTINGS"

        /** The recognition app's switch (secure setting, on unless the user turned it off). */
        const val RECOGNITION_SWITCH = "number_recognition_enabled"

        @JvmStatic
        fun isRecogEnabled(context: Context): Boolean =
            Settings.Secure.getInt(context.contentResolver, RECOGNITION_SWITCH, 1) == 1

        @Volatile
        private var instance: NumberRecogManager? = null

        /**
         * Uses double-checked locking. The first caller's application context is kept, and
         * contexts passed later are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): NumberRecogManager =
            instance ?: synchronized(this) {
                instance ?: NumberRecogManager(context.applicationContext).also { instance = it }
            }
    }
}
