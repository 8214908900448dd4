/*
 * Wraps android.util.Log: each tag gets a "Sync." prefix, and while enabled each message gets the
 * current thread name in brackets. The named methods map to numeric levels, and printLog
 * dispatches on them.
 */
package com.oplus.foundation.cloudsync

import android.util.Log

internal object SyncLogger {


    private fun logWithLevel(level: Int, tag: String, msg: String) {
        printLog(level, tag, msg, null)
    }

    fun logDebug(tag: String, msg: String) {
        logWithLevel(2, tag, msg)
    }

    fun logWarning(tag: String, msg: String) {
        logWithLevel(4, tag, msg)
    }

    fun logError(tag: String, msg: String) {
        logWithLevel(5, tag, msg)
    }


    fun logInfo(tag: String, msg: String) {
        logWithLevel(3, tag, msg)
    }


    // Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    fun printLog(level: Int, tag: String, msg: String , t : Throwable?) {
        val logTag = "Sync.$tag"
        // Example: tag "SyncHandler", thread "cloud_sync" and message "stopSync" log as
        // Sync.SyncHandler with "[cloud_sync]stopSync".
        val logMsg = if (enabled) "[" + Thread.currentThread().name + "]" + msg else msg
        // Levels outside 1 to 5 log nothing.
        when (level) {
            1 -> {
                Log.v(logTag, logMsg, t)
            }
            2 -> {
                Log.d(logTag, logMsg, t)
            }
            3 -> {
                Log.i(logTag, logMsg, t)
            }
            4 -> {
                Log.w(logTag, logMsg, t)
            }
            5 -> {
                Log.e(logTag, logMsg, t)
            }
        }
    }

    private var enabled = true

    /**
     * Controls only the thread-name prefix; logging itself continues.
     */
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }
}
