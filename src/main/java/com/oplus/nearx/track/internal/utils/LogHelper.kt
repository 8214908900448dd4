package com.oplus.nearx.track.internal.utils

import android.util.Log
import org.json.JSONObject

/** The SDK's one logger, on android.util.Log; reached as LogHelper, LoggerHolder, getLogger(), logger and logW. */
class Logger private constructor() {
    fun verbose(tag: String, msg: String?, e: Throwable? = null, vararg args: Any) = print(Log.VERBOSE, tag, msg, e, args)
    fun debug(tag: String, msg: String?, e: Throwable? = null, vararg args: Any) = print(Log.DEBUG, tag, msg, e, args)
    fun info(tag: String, msg: String?, e: Throwable? = null, vararg args: Any) = print(Log.INFO, tag, msg, e, args)
    fun warn(tag: String, msg: String?, e: Throwable? = null, vararg args: Any) = print(Log.WARN, tag, msg, e, args)
    fun error(tag: String, msg: String?, e: Throwable? = null, vararg args: Any) = print(Log.ERROR, tag, msg, e, args)
    fun log(tag: String, msg: String?) = debug(tag, msg)
    fun d(tag: String, msg: String?) = debug(tag, msg)

    private fun print(level: Int, tag: String, msg: String?, e: Throwable?, args: Array<out Any>) {
        val text = if (args.isEmpty() || msg == null) msg.toString() else runCatching { msg.format(*args) }.getOrDefault(msg)
        Log.println(level, "${LogHelper.getTag()}.$tag", if (e == null) text else text + "\n" + Log.getStackTraceString(e))
    }

    companion object {
        internal val instance = Logger()

        fun d(tagPrefix: String, tag: String, msg: String?) = Log.d("$tagPrefix.$tag", msg.toString())
        fun i(tagPrefix: String, tag: String, msg: String?) = Log.i("$tagPrefix.$tag", msg.toString())
        fun e(tagPrefix: String, tag: String, msg: String?) = Log.e("$tagPrefix.$tag", msg.toString())
    }
}

object LogHelper {
    fun getLogger() = Logger.instance
    fun logger() = Logger.instance
    fun getTag() = "Track"
    fun convertNonNull(e: Throwable?): String = e?.let { getStackTraceString(it) } ?: ""
    fun getStackTraceString(e: Throwable): String = Log.getStackTraceString(e)
    fun jsonToString(json: JSONObject?): String = json?.toString() ?: "{}"
}

object LoggerHolder {
    fun getLogger() = Logger.instance
}

fun getLogger() = Logger.instance

/** Runs the block; what it throws is logged, not passed on. */
inline fun logSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        logger.error("TrackExt", e.stackTraceMessage())
    }
}

fun Throwable.stackTraceMessage(): String = Log.getStackTraceString(this)
