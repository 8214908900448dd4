/*
 * Wraps systrace sections. They are active only when CommonUtils.isDebug is true or enabled is
 * true.
 */
package com.oplus.utils

import android.os.Trace
import android.util.Log

object TraceUtils {
    private const val TAG = "TraceUtils"

    @JvmField
    val enabled = false

    @JvmStatic
    fun beginTrace(sectionName: String) {
        if (CommonUtils.isDebug() || enabled) {
            Trace.beginSection(sectionName)
            // Only the start of a section is logged.
            Log.d(TAG, "$sectionName: begin")
        }
    }

    @JvmStatic
    fun endTrace() {
        if (CommonUtils.isDebug() || enabled) {
            // Uses the same condition as beginTrace, so begin and end stay paired. Each call must
            // match a beginTrace made on the same thread.
            Trace.endSection()
        }
    }
}
