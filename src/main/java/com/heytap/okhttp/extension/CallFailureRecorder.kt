/*
 * Appends an exception's class name and message, joined by a colon, to the error text of the
 * call's metrics record, if the call has one.
 */
package com.heytap.okhttp.extension

import stats.CallMetricsRegistry
import okhttp3.Call
import okhttp3.OkHttpClient

internal object CallFailureRecorder {

    @JvmStatic
    fun recordFailure(client: OkHttpClient, call: Call, e: Exception) {
        CallMetricsRegistry.recordOf(call)?.run {
            intervals().errors().apply {
                append(e.javaClass.name).append(":").append(e.message)
            }
        }
    }
}
