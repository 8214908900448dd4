/*
 * Each method checks the configured level first, then offers the line to the hook if one is set.
 * The line goes to android.util.Log only when the hook is absent or returns false. The hook is set
 * through setLogHook and is shared by every call.
 */
package app.cache

import android.util.Log
import com.heytap.common.LogLevel

/** The network SDK's logger: lines at or above its level go to the hook, or else to the system log. */
class LogAdapter(private val level: LogLevel = LogLevel.LEVEL_NONE) {
    /** A hook that takes the SDK's log lines; true when it has handled the line. */
    interface LogCallback {
        fun info(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun warn(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun debug(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun error(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
        fun verbose(tag: String, format: String, e: Throwable?, vararg obj: Any): Boolean
    }

    private var hook: LogCallback? = null

    fun setLogHook(hook: LogCallback) {
        this.hook = hook
    }

    fun logVerbose(tag: String, msg: String) {
        if (level <= LogLevel.LEVEL_VERBOSE && hook?.verbose(tag, msg, null) != true) Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        if (level <= LogLevel.LEVEL_DEBUG && hook?.debug(tag, msg, null) != true) Log.d(tag, msg)
    }

    /**
     * Like debug, but hands the throwable to both the hook and the system log.
     */
    fun log(tag: String, msg: String, e: Throwable? = null) {
        if (level <= LogLevel.LEVEL_DEBUG && hook?.debug(tag, msg, e) != true) Log.d(tag, msg, e)
    }

    fun info(tag: String, msg: String) {
        // Info and warning pass only at levels below LEVEL_NONE, so at the default LEVEL_NONE they
        // are dropped.
        if (level < LogLevel.LEVEL_NONE && hook?.info(tag, msg, null) != true) Log.i(tag, msg)
    }

    fun warning(tag: String, msg: String) {
        if (level < LogLevel.LEVEL_NONE && hook?.warn(tag, msg, null) != true) Log.w(tag, msg)
    }

    /**
     * Errors skip the level check, so they are written even at LEVEL_NONE.
     */
    fun error(tag: String, msg: String, e: Throwable? = null) {
        if (hook?.error(tag, msg, e) != true) Log.e(tag, msg, e)
    }
}
