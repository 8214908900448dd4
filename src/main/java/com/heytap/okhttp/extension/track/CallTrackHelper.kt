/*
 * Adds time-stamped event names to a call's statistics timeline, with one method per connection or
 * exchange event. Each entry is the event name and the millisecond clock joined by "@", and
 * entries appear in the order the methods are called.
 */
package com.heytap.okhttp.extension.track

import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import stats.CallMetricsRegistry
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/** Writes each event of a call, with its time, into the timeline of the call's statistics record. */
class CallTrackHelper(private val statHelper: HttpStatHelper) {
    private fun track(call: Call, event: String) {
        // A call with no registered record, or a record without a timing or timeline, is skipped
        // silently, so calls made before registration leave no trace.
        CallMetricsRegistry.recordOf(call)?.timing()?.timeline()?.add("$event@${System.currentTimeMillis()}")
    }

    /**
     * callStart with the clock at 1000 adds "callStart@1000".
     */
    fun callStart(call: Call) = track(call, "callStart")
    fun callEnd(call: Call) = track(call, "callEnd")
    /**
     * The entry holds only the name and time; the exception's message is not kept in the timeline.
     */
    fun callFailed(call: Call, ioe: IOException) = track(call, "callFailed")
    fun attemptStart(call: Call) = track(call, "attemptStart")
    fun dnsStart(call: Call, domainName: String) = track(call, "dnsStart")
    /**
     * Likewise only the event is kept, not the host name or the resolved addresses.
     */
    fun dnsEnd(call: Call, domainName: String, addresses: List<InetAddress>) = track(call, "dnsEnd")
    fun connectAttempt(call: Call, address: InetSocketAddress, proxy: Proxy) = track(call, "connectAttempt")
    fun connectStart(call: Call, address: InetSocketAddress, proxy: Proxy) = track(call, "connectStart")
    fun connectEnd(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = track(call, "connectEnd")
    fun connectFailed(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) = track(call, "connectFailed")
    fun secureConnectStart(call: Call) = track(call, "secureConnectStart")
    fun secureConnectEnd(call: Call, handshake: Handshake?, tlsVersion: Int?) = track(call, "secureConnectEnd")
    fun connectionAcquired(call: Call, connection: Connection) = track(call, "connectionAcquired")
    fun connectionReleased(call: Call, connection: Connection) = track(call, "connectionReleased")
    fun requestHeadersStart(call: Call) = track(call, "requestHeadersStart")
    fun requestHeadersEnd(call: Call, request: Request) = track(call, "requestHeadersEnd")
    fun requestBodyStart(call: Call) = track(call, "requestBodyStart")
    fun requestBodyEnd(call: Call, byteCount: Long) = track(call, "requestBodyEnd")
    fun responseHeadersStart(call: Call) = track(call, "responseHeadersStart")
    fun responseHeadersEnd(call: Call, response: Response) = track(call, "responseHeadersEnd")
    fun responseBodyStart(call: Call) = track(call, "responseBodyStart")
    fun responseBodyEnd(call: Call, byteCount: Long) = track(call, "responseBodyEnd")
}
