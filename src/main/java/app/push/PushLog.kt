/*
 * Writes Android log entries through a single entry point. Every tag gets a "Push." prefix, and
 * while enabled, the current thread name is placed in front of the message.
 */
package app.push

import android.util.Log

/**
 * Log工具类
 *
 */
object PushLog {

    /**
     * Controls only the thread-name prefix; messages are logged either way.
     */
    private var enabled = true

    fun logDebug(tag: String, msg: String) {
        log(2, tag, msg)
    }

    fun logError(tag: String, msg: String) {
        log(5, tag, msg)
    }

    /**
     * 统一日志输出入口
     * @param level 日志等级(1 verbose, 2 debug, 3 info, 4 warn, 5 error)
     *
     * @param tag 标签
     * @param msg 消息内容
     */
    fun log(level: Int, tag: String, msg: String) {
        // The public methods never pass a throwable.
        logInternal(level, tag, msg, null)
    }

    private fun logInternal(level: Int, tag: String, msg: String, throwable: Throwable?) {
        var message = msg
        val tag = "Push.$tag"
        // 拼接线程名
        if (enabled) {
            message = "[" + Thread.currentThread().name + "]" + message
        }

        // Levels outside 1 to 5 produce no output.
        when (level) {
            1 -> Log.v(tag, message, throwable)
            2 -> Log.d(tag, message, throwable)
            3 -> Log.i(tag, message, throwable)
            4 -> Log.w(tag, message, throwable)
            5 -> Log.e(tag, message, throwable)
        }
    }

    fun setEnabled(enable: Boolean) {
        PushLog.enabled = enable
    }
}
