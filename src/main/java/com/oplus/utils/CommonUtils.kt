package com.oplus.utils

import android.telephony.PhoneNumberUtils
import android.util.Log

object CommonUtils {
    private const val TAG = "BlackList"

    @JvmStatic
    fun isDebug(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    /** The number as dialled digits, without spaces or dashes. */
    @JvmStatic
    fun formatNumber(number: String?): String = PhoneNumberUtils.normalizeNumber(number.orEmpty())

    @JvmStatic
    fun isLogEnabled(): Boolean = Log.isLoggable(TAG, Log.INFO)

    @JvmStatic
    fun isDebugLogEnabled(): Boolean = isDebug()

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
