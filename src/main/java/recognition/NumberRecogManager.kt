package recognition

import android.content.Context

/**
 * The link to the number-recognition app (package [RECOGNITION_PACKAGE]).
 */
class NumberRecogManager private constructor(private val context: Context) {
    @Volatile
    private var installed: Boolean? = null

    /** Looks the recognition app up once, off the main thread, so later checks answer at once. */
    fun preload() {
        installed = runCatching { context.packageManager.getPackageInfo(RECOGNITION_PACKAGE, 0) }.isSuccess
    }

    companion object {
        const val RECOGNITION_PACKAGE = "com.calrorix.number"

        @Volatile
        private var instance: NumberRecogManager? = null

        @JvmStatic
        fun getInstance(context: Context): NumberRecogManager =
            instance ?: synchronized(this) {
                instance ?: NumberRecogManager(context.applicationContext).also { instance = it }
            }
    }
}
