/*
 * Writes account-module messages to the Android log under the tag "UCAccount.<clsName>". debug and
 * error pass priorities 2 and 5 through log to print, which maps 1 to 5 onto the matching Log call
 * and drops any other value.
 */
package com.oplus.foundation.account

import android.util.Log

object AccountLog {
    private const val LOG_TAG = "UCAccount"

    private var enabled: Boolean = true

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun debug(clsName: String, msg: String) {
        log(2, clsName, msg)
    }

    @JvmStatic
    fun error(clsName: String, msg: String) {
        log(5, clsName, msg)
    }

    @JvmStatic
    fun log(priority: Int, clsName: String, msg: String) {
        print(priority, clsName, msg, null)
    }

    // priority: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    @JvmStatic
    fun print(priority: Int, clsName: String, msg0: String, tr: Throwable?) {
        val tag = "$LOG_TAG.$clsName"
        var msg = msg0
        // The flag only adds the current thread name in brackets, such as "[main]msg". Messages
        // are logged whether or not it is set.
        if (enabled) msg = "[${Thread.currentThread().name}]$msg"
        when (priority) {
            1 -> Log.v(tag, msg, tr)
            2 -> Log.d(tag, msg, tr)
            3 -> Log.i(tag, msg, tr)
            4 -> Log.w(tag, msg, tr)
            5 -> Log.e(tag, msg, tr)
        }
    }
}
