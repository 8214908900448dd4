/*
 * Listens to OkHttp call events and passes each one to an optional delegate listener, an event
 * reporter and a tracking helper, then stamps a per-call timer kept in CallMetricsRegistry. When
 * callStart has attached a record made by the stat helper, timer stamps are turned into DNS,
 * connect, TLS and response costs. The latest value of each cost is held in fields and appended to
 * the record's interval lists at attempt restarts, at failure and at the final response. Repeated
 * phases within one connection go to intervalStats, which is written out as a label when a
 * connection is acquired or fails. Results are reported through the stat helper. The cost fields
 * belong to the listener instance, so every call this instance observes shares them.
 */
package com.heytap.okhttp.extension

import android.os.SystemClock
import com.heytap.common.Event
import com.heytap.common.bean.DnsType
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.okhttp.extension.track.CallTrackHelper
import event.EventContext
import event.EventReporter
import stats.CallMetricsRegistry
import stats.NetworkStatsRegistry
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import stats.CallRecord
import stats.IntervalStats
import util.IndexUtil
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * All three collaborators are optional, and every event goes only to those that are non-null,
 * after the base EventListener implementation runs.
 */
internal class StatsEventListener internal constructor(
    private val delegate: EventListener?,
    private val eventReporter: EventReporter?,
    private val statHelper: HttpStatHelper?
) : EventListener() {

    /**
     * Tracking needs a stat helper; without one, every trackHelper call below is skipped.
     */
    private val trackHelper = if (statHelper != null) CallTrackHelper(statHelper) else null

    /**
     * The latest DNS cost of the current attempt. Zero means not yet measured, which dnsEnd uses
     * to tell a first lookup from a repeat.
     */
    private var dnsCost = 0L
    /**
     * The latest connect cost; a zero value has the same first-or-repeat meaning in connectEnd.
     */
    private var connectCost = 0L
    /**
     * The latest TLS handshake cost; a zero value has the same first-or-repeat meaning in
     * secureConnectEnd.
     */
    private var secureConnectCost = 0L
    /**
     * The time from request end to the start of the response headers. It is set in
     * responseHeadersStart and recomputed in callFailed.
     */
    private var responseStartCost = 0L
    /**
     * The time from request end to the end of the response headers. It is set in
     * responseHeadersEnd and zeroed on failure.
     */
    private var responseHeaderCost = 0L

    // costs of earlier attempts; a cost is only added once a previous value exists
    private var intervalStats = IntervalStats()

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        delegate?.responseHeadersStart(call)
        eventReporter?.report(Event.RESPONSE_HEADER_START, createContext(call))
        trackHelper?.responseHeadersStart(call)
        CallMetricsRegistry.timerOf(call)?.responseHeadersStart()
        // The timer stamp above is taken either way, but the cost is derived only when a record
        // exists. For example, a request end at 1000 and headers starting at 1150 give 150.
        if (recordOf(call) != null) {
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                responseStartCost = timer.responseHeadersStartTime() - timer.requestEndTime()
            }
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        delegate?.secureConnectStart(call)
        eventReporter?.report(Event.SECURE_CONNECT_START, createContext(call))
        trackHelper?.secureConnectStart(call)
        CallMetricsRegistry.timerOf(call)?.secureConnectStart()
    }

    fun recordOf(call: Call): CallRecord? = CallMetricsRegistry.recordOf(call)

    /**
     * String.equals on a nullable receiver gives false for a null protocol, so an unset protocol
     * is handled as HTTP. Case is ignored, so "quic" also matches.
     */
    fun isQuic(protocol: String?): Boolean = protocol.equals("QUIC", ignoreCase = true)

    /**
     * Adds one entry to each of the five lists. After n calls every list holds n entries, aligned
     * by index, one per attempt or final outcome.
     */
    fun appendIntervals(record: CallRecord) {
        record.intervals().dnsCosts().add(dnsCost)
        record.intervals().connectCosts().add(connectCost)
        record.intervals().secureConnectCosts().add(secureConnectCost)
        record.intervals().responseStartCosts().add(responseStartCost)
        record.intervals().responseHeaderCosts().add(responseHeaderCost)
    }

    /**
     * Prepares for a new attempt. Zeroed cost fields make the next measurement count as a first
     * one. The blank protocol makes isQuic false until a connection sets it again. The start time
     * is stamped anew and the timeline is emptied.
     */
    fun resetTimings(record: CallRecord) {
        dnsCost = 0L
        connectCost = 0L
        secureConnectCost = 0L
        responseStartCost = 0L
        responseHeaderCost = 0L
        intervalStats.reset()
        record.connectionInfo().setProtocol("")
        record.timing().setStartTime(SystemClock.uptimeMillis())
        record.timing().setDnsCost(0L)
        record.timing().setConnectCost(0L)
        record.timing().setResponseHeaderCost(0L)
        record.timing().timeline().clear()
    }

    /**
     * OkHttp's two-argument callback goes to the three-argument form with no TLS version.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = secureConnectEnd(call, handshake, null)

    /**
     * Not an override because of the extra TLS version argument; OkHttp's two-argument event
     * above leads here. A null handshake is reported as a placeholder object.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?, tlsVersion: Int?) {
        super.secureConnectEnd(call, handshake)
        delegate?.secureConnectEnd(call, handshake)
        eventReporter?.report(Event.SECURE_CONNECT_END, createContext(call), handshake ?: Any(), call.request().url.toString())
        // The TLS version is only passed to the tracker; the reporter and the delegate never see
        // it.
        trackHelper?.secureConnectEnd(call, handshake, tlsVersion)
        CallMetricsRegistry.timerOf(call)?.secureConnectEnd()
        if (CallMetricsRegistry.recordOf(call) != null) {
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                val cost = timer.secureConnectEndTime() - timer.secureConnectStartTime()
                // For example, handshakes of 80 and then 60 in one attempt: the first is only
                // stored, the second adds 60 to intervalStats and replaces the field with 60.
                if (secureConnectCost > 0L) {
                    intervalStats.addSecureConnectCost(cost)
                }
                secureConnectCost = cost
            }
        }
    }

    /**
     * Binds the record to the call so that every later recordOf lookup for this call finds it.
     */
    fun attachRecord(call: Call, record: CallRecord) {
        CallMetricsRegistry.setRecord(call, record)
    }

    /**
     * Each lookup reads a tag from the call's current request when get is called; a type with no
     * tag gives null.
     */
    fun createContext(call: Call): EventContext = object : EventContext {
        override fun <T> get(type: Class<out T>): T? = call.request().tag(type)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        delegate?.callEnd(call)
        eventReporter?.report(Event.CALL_END, createContext(call))
        trackHelper?.callEnd(call)
        CallMetricsRegistry.timerOf(call)?.callEnd()
        val record = recordOf(call)
        if (record != null) {
            // QUIC calls store the total in the record timing, other calls store it as the
            // interval request cost. The result is reported only when the call has a timer.
            if (isQuic(record.connectionInfo().protocol())) {
                CallMetricsRegistry.timerOf(call)?.let { timer ->
                    record.timing().setTotalCost(timer.callEndTime() - timer.callStartTime())
                    statHelper?.reportQuicResult(record, true)
                }
            } else {
                CallMetricsRegistry.timerOf(call)?.let { timer ->
                    record.intervals().setRequestCost(timer.callEndTime() - timer.callStartTime())
                    statHelper?.reportHttpResult(record, true)
                }
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        delegate?.callFailed(call, ioe)
        eventReporter?.report(Event.CALL_FAILED, createContext(call), ioe)
        trackHelper?.callFailed(call, ioe)
        // A failed call gets the same end stamp on the timer as a successful one.
        CallMetricsRegistry.timerOf(call)?.callEnd()
        val record = recordOf(call)
        if (record != null) {
            statHelper?.reportException(record, ioe)
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                responseStartCost = timer.responseHeadersStartTime() - timer.requestEndTime()
                responseHeaderCost = 0L
                appendIntervals(record)
            }
            // The failure is reported twice: once as the overall call result and once as a
            // protocol-specific result.
            statHelper?.reportCallResult(record, false)
            if (isQuic(record.connectionInfo().protocol())) {
                statHelper?.reportQuicResult(record, false)
            } else {
                statHelper?.reportHttpResult(record, false)
            }
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        delegate?.callStart(call)
        eventReporter?.report(Event.CALL_START, createContext(call))
        trackHelper?.callStart(call)
        CallMetricsRegistry.timerOf(call)?.callStart()
        val url = call.request().url
        // A record exists only if the stat helper builds one from host, encoded path and method;
        // without it, every record-dependent branch in this class is skipped.
        statHelper?.createRecord(url.host, url.encodedPath, call.request().method)?.let { record ->
            attachRecord(call, record)
        }
        // attemptStart runs here as well, but it only resets timings once the record lists more
        // than one attempt.
        attemptStart(call)
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // A null protocol is replaced by a placeholder Any, and the full URL is appended to the
        // report.
        eventReporter?.report(Event.CONNECTION_END, createContext(call), inetSocketAddress, proxy, protocol ?: Any(), call.request().url.toString())
        trackHelper?.connectEnd(call, inetSocketAddress, proxy, protocol)
        CallMetricsRegistry.timerOf(call)?.connectEnd()
        CallMetricsRegistry.recordOf(call)?.let { record ->
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                val cost = timer.connectEndTime() - timer.connectStartTime()
                /**
                 * Connect costs follow the same first-or-repeat rule as TLS costs. Only the latest
                 * value is written into the record timing.
                 */
                if (connectCost > 0L) {
                    intervalStats.addConnectCost(cost)
                }
                connectCost = cost
                record.timing().setConnectCost(cost)
            }
        }
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventReporter?.report(Event.CONNECTION_FAILED, createContext(call), inetSocketAddress, proxy, ioe)
        trackHelper?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        CallMetricsRegistry.timerOf(call)?.connectFailed()
        // the IP that failed, for the connection report
        NetworkStatsRegistry.setIp(call.request(), IndexUtil.normalize(inetSocketAddress.address?.hostAddress))
        CallMetricsRegistry.recordOf(call)?.let { record ->
            record.connectionInfo().setIp(CallMetricsRegistry.getIp(call) ?: "")
            // This check runs before the protocol is overwritten below, so it sees the protocol
            // that was set earlier. For QUIC, it keeps the registry connect cost, which
            // connectStart reset to 0.
            if (isQuic(record.connectionInfo().protocol())) {
                record.timing().setConnectFailedCost(CallMetricsRegistry.getConnectCost(call) ?: 0L)
            }
            // A null protocol is recorded under the name HTTP.
            record.connectionInfo().setProtocol(protocol?.name ?: "HTTP")
            // The repeat costs gathered for this connection become one label and are cleared, as
            // in connectionAcquired, so each connection outcome yields one label.
            record.intervals().intervalLabels().add(intervalStats.toString())
            intervalStats.reset()
            // The DNS type stored in the registry for this call selects the DnsType sent with the
            // failed IP.
            statHelper?.reportConnectFailure(
                record, IndexUtil.normalize(inetSocketAddress.address?.hostAddress),
                DnsType.byProxy(IndexUtil.toInt(CallMetricsRegistry.getDnsType(call))), ioe
            )
        }
    }

    /**
     * Only the tracker hears of a connection attempt; connectStart calls this for each connection
     * it starts.
     */
    fun connectAttempt(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        trackHelper?.connectAttempt(call, inetSocketAddress, proxy)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        delegate?.connectStart(call, inetSocketAddress, proxy)
        eventReporter?.report(Event.CONNECTION_START, createContext(call), inetSocketAddress, proxy)
        trackHelper?.connectStart(call, inetSocketAddress, proxy)
        connectAttempt(call, inetSocketAddress, proxy)
        CallMetricsRegistry.timerOf(call)?.connectStart()
        // The registry connect cost starts at zero for each connection; the QUIC branch of
        // connectFailed reads it.
        CallMetricsRegistry.setConnectCost(call, 0L)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        delegate?.connectionAcquired(call, connection)
        // The route's host goes into the registry before anything is reported.
        CallMetricsRegistry.setRoute(call, connection.route().address.url.host)
        eventReporter?.report(Event.CONNECTION_ACQUIRED, createContext(call), connection.route().socketAddress ?: "")
        trackHelper?.connectionAcquired(call, connection)
        // The normalized IP is computed once and used for both the record and
        // NetworkStatsRegistry.
        val ip = IndexUtil.normalize(connection.route().socketAddress.address?.hostAddress)
        recordOf(call)?.let { record ->
            record.connectionInfo().setIp(ip)
            // Setting the protocol here decides whether the later cost handlers take their QUIC
            // branches for this connection.
            record.connectionInfo().setProtocol(IndexUtil.normalize(connection.protocol()?.name))
            record.intervals().intervalLabels().add(intervalStats.toString())
            intervalStats.reset()
            statHelper?.reportConnectSuccess(
                record, IndexUtil.normalize(connection.route().socketAddress.address?.hostAddress),
                DnsType.byProxy(IndexUtil.toInt(CallMetricsRegistry.getDnsType(call))), connection.route().address.url.host
            )
            // InetAddress.getHostName can do a reverse lookup if the address was made without a
            // name. The result replaces the host that dnsStart set.
            connection.route().socketAddress.address?.hostName?.let { hostName ->
                record.timing().setHost(hostName)
            }
        }
        // The IP is stored in NetworkStatsRegistry even for calls without a record.
        NetworkStatsRegistry.setIp(call.request(), ip)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        delegate?.connectionReleased(call, connection)
        eventReporter?.report(Event.CONNECTION_RELEASED, createContext(call), connection)
        // Releasing a connection only forwards the event; it stamps no time and changes no cost.
        trackHelper?.connectionReleased(call, connection)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        delegate?.dnsEnd(call, domainName, inetAddressList)
        eventReporter?.report(Event.DNS_END, createContext(call), domainName, inetAddressList)
        trackHelper?.dnsEnd(call, domainName, inetAddressList)
        CallMetricsRegistry.timerOf(call)?.dnsEnd()
        recordOf(call)?.let { record ->
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                val cost = timer.dnsEndTime() - timer.dnsStartTime()
                /**
                 * A second lookup within the same attempt adds its cost to intervalStats; the
                 * first only sets the field and the record's DNS cost.
                 */
                if (dnsCost > 0L) {
                    intervalStats.addDnsCost(cost)
                }
                dnsCost = cost
                record.timing().setDnsCost(cost)
            }
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        delegate?.dnsStart(call, domainName)
        eventReporter?.report(Event.DNS_START, createContext(call), domainName)
        trackHelper?.dnsStart(call, domainName)
        CallMetricsRegistry.timerOf(call)?.dnsStart()
        // The queried domain becomes the host until connectionAcquired may replace it with the
        // resolved host name.
        recordOf(call)?.timing()?.setHost(domainName)
    }

    fun attemptStart(call: Call) {
        trackHelper?.attemptStart(call)
        val record = recordOf(call)
        // a further attempt: keep the previous attempt's costs and measure anew
        if (record != null && record.connectionInfo().attempts().size > 1) {
            // Order matters here: appendIntervals reads the cost fields that resetTimings then
            // zeroes.
            appendIntervals(record)
            resetTimings(record)
        }
    }

    /**
     * The body and header events below only forward the event and stamp the timer. No costs are
     * derived from them in this class.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        delegate?.requestBodyEnd(call, byteCount)
        eventReporter?.report(Event.REQUEST_BODY_END, createContext(call), byteCount)
        trackHelper?.requestBodyEnd(call, byteCount)
        CallMetricsRegistry.timerOf(call)?.requestBodyEnd()
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        delegate?.requestBodyStart(call)
        eventReporter?.report(Event.REQUEST_BODY_START, createContext(call))
        trackHelper?.requestBodyStart(call)
        CallMetricsRegistry.timerOf(call)?.requestBodyStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        delegate?.requestHeadersEnd(call, request)
        eventReporter?.report(Event.REQUEST_HEADER_END, createContext(call), request)
        trackHelper?.requestHeadersEnd(call, request)
        CallMetricsRegistry.timerOf(call)?.requestHeadersEnd()
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        delegate?.requestHeadersStart(call)
        eventReporter?.report(Event.REQUEST_HEADER_START, createContext(call))
        trackHelper?.requestHeadersStart(call)
        CallMetricsRegistry.timerOf(call)?.requestHeadersStart()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        delegate?.responseBodyEnd(call, byteCount)
        eventReporter?.report(Event.RESPONSE_BODY_END, createContext(call), byteCount)
        trackHelper?.responseBodyEnd(call, byteCount)
        CallMetricsRegistry.timerOf(call)?.responseBodyEnd()
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        delegate?.responseBodyStart(call)
        eventReporter?.report(Event.RESPONSE_BODY_START, createContext(call))
        trackHelper?.responseBodyStart(call)
        CallMetricsRegistry.timerOf(call)?.responseBodyStart()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        delegate?.responseHeadersEnd(call, response)
        eventReporter?.report(Event.RESPONSE_HEADER_END, createContext(call), response)
        trackHelper?.responseHeadersEnd(call, response)
        CallMetricsRegistry.timerOf(call)?.responseHeadersEnd()
        // The status code is stored in NetworkStatsRegistry whether or not the call has a record.
        NetworkStatsRegistry.setStatusCode(call.request(), IndexUtil.toInt(response.code))
        recordOf(call)?.let { record ->
            val code = IndexUtil.toInt(response.code)
            statHelper?.reportStatusCode(record, code)
            CallMetricsRegistry.timerOf(call)?.let { timer ->
                if (isQuic(record.connectionInfo().protocol())) {
                    record.timing().setResponseHeaderCost(timer.responseHeadersEndTime() - timer.requestEndTime())
                    statHelper?.reportQuicResponseHeader(record, true)
                }
                /**
                 * For example, a request end at 1000 and headers ending at 1300 give 300.
                 */
                responseHeaderCost = timer.responseHeadersEndTime() - timer.requestEndTime()
            }
            // a redirect is followed by another request, so the call is not finished yet
            if (code < 300 || code > 399) {
                // A 302 skips this block. A 200 or a 404 appends the costs, reports success and
                // marks the record completed.
                appendIntervals(record)
                statHelper?.reportCallResult(record, true)
                record.setCompleted(true)
            }
        }
    }
}
