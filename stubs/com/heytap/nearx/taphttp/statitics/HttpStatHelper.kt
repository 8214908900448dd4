// Stand-in for the vendor network SDK's HTTP statistics: records are made per call; a call's result,
// once reported, is handed on when the call ends (its HTTP or QUIC result): the summary of what the
// record then holds goes to the stat handler (when set) and is kept as the last record in the SDK's
// preferences ("last_call_stat") for upload; there is no statistics server here.
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import api.DeviceInfoProvider
import com.heytap.common.bean.DnsType
import com.heytap.nearx.taphttp.core.HeyCenter
import stats.CallRecord
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

class HttpStatHelper(
    private val center: HeyCenter,
    private val statConfig: StatConfig,
    private val preferences: SharedPreferences,
    private val deviceInfo: DeviceInfoProvider
) {
    fun createRecord(host: String, path: String, method: String): CallRecord? =
        if (statConfig.isEnabled()) CallRecord(host, path, method) else null

    private val resulted = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<CallRecord, Boolean>()))

    fun reportHttpResult(record: CallRecord, success: Boolean) = callEnded(record, "http", success)

    fun reportQuicResult(record: CallRecord, success: Boolean) = callEnded(record, "quic", success)

    fun reportQuicResponseHeader(record: CallRecord, success: Boolean) = note(record, "quicHeader", success)

    fun reportStatusCode(record: CallRecord, code: Int) = note(record, "status", code)

    fun reportException(record: CallRecord, e: IOException) = note(record, "exception", e)

    fun reportConnectFailure(record: CallRecord, ip: String, dnsType: DnsType, e: IOException) = note(record, "connectFailed", "$ip/$dnsType/$e")

    fun reportConnectSuccess(record: CallRecord, ip: String, dnsType: DnsType, host: String) = note(record, "connected", "$ip/$dnsType/$host")

    /** The call's result: its summary is handed on when the call ends. */
    fun reportCallResult(record: CallRecord, success: Boolean) {
        note(record, "result", success)
        resulted.add(record)
    }

    private fun callEnded(record: CallRecord, key: String, success: Boolean) {
        note(record, key, success)
        if (!resulted.remove(record)) return
        val summary = record.summary()
        preferences.edit().putString("last_call_stat", summary.toString()).apply()
        statConfig.statHandler()?.recordCustomEvent(center.context, APP_CODE, "10000", "http_call", summary)
    }

    fun reportServerStat(success: Boolean, host: String?, ip: String?, envName: String, statInfo: String, aug: String, code: String?) {
        center.logger.debug("HttpStat", "server $host $ip $envName $success $code")
    }

    private fun note(record: CallRecord, key: String, value: Any) {
        record.timing().timeline().add("$key=$value")
    }

    companion object {
        const val APP_CODE = 20214
        const val m = 100
    }
}
