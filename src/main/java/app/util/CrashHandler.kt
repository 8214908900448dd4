/*
 * Uncaught-exception handler that logs each crash with the thread name and stack trace. If it runs
 * on the main looper's thread, it passes the crash to the handler captured at construction.
 * Otherwise it sends a truncated trace as a statistics event when a context exists.
 */
package app.util

import android.content.Context
import android.os.Looper
import android.util.Log
import com.oplus.utils.CommonUtils
import com.oplus.utils.StatisticsUtils

class CrashHandler(private val context: Context?)  :  Thread.UncaughtExceptionHandler {

    /**
     * Holds whatever default handler was installed when this object was built; if that was null,
     * main-thread crashes are only logged.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val stackTrace = buildString {
            append("uncaughtException: thread:")
            append(thread.name)
            append(" throwable: \n ")
            append(Log.getStackTraceString(throwable))
        }

        CommonUtils.i("CrashHandler", stackTrace)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            defaultHandler?.uncaughtException(thread, throwable)
        } else {
            // Crashes off the main thread are only reported, not passed to the default handler
            context?.let {
                // Caps the trace at 4000 characters, so a 6500-character trace keeps its first
                // 4000.
                val safeTrace = stackTrace.substring(0, minOf(stackTrace.length, 4000))

                StatisticsUtils.trackEvent(
                    it,
                    2010802,
                    201080018,
                    mapOf(
                        "version_flavor" to "vendorPallDomesticBrand",
                        "stack_trace" to safeTrace
                    ),
                    false
                )
            }
        }
    }

    companion object;
}
