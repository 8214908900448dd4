/*
 * Contracts through which the app feeds the network SDK: DNS results and modes, device and package
 * facts, extra headers, response-header reads, whitelisting, raw request handling, crash reports
 * and DNS cache changes. The two binder objects register an implementation with the center, using
 * a class as the key.
 */
package api

import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import com.heytap.nearx.taphttp.core.HeyCenter

/** Hears connection results and answers DNS questions for the HTTP-DNS layer. */
interface HttpDnsListener {
    fun markIpResult(host: String, expectedPort: Int?, connIp: String, success: Boolean, errorMsg: String)

    fun onAllnetResult(url: String, ip: String, status: Int, isSuccess: Boolean, useCache: Boolean, error: String)

    fun getDnsMode(host: String): Int

    fun prefetch(host: String)

    /** A host answered 389; nothing is kept by default. */
    fun recordHost(host: String) {}

    /** Connect retries the DNS layer wants for a host; none by default. */
    fun getRetryCount(host: String): Int? = null

    /** The result of a route; nothing is kept by default. */
    fun onLookup(url: String, ip: String, port: Int, code: Int, msg: String, errorIndex: Int) {}
}

interface DeviceInfoProvider {
    fun isEnabled(): Boolean
    fun deviceId(): String?
    val carrierName: String
    val model: String
    val romVersion: String
    val osVersion: String
    val keyExtra: String
    val statInfo: String
}

interface ApkInfoProvider {
    val packageName: String
}

/** Headers to add to a special call to url. */
interface HeaderListener {
    fun requestHeaders(url: String): Map<String, String>
}

/** Reads the response headers of a special call to url. */
interface GslbListener {
    /**
     * headerGet may return null, per its type, so implementations must handle a missing header.
     */
    fun onResponseHeaders(url: String, headerGet: (name: String) -> String?)
}

interface WhiteListChecker {
    fun isInWhiteList(host: String): Boolean
}

interface RequestHandler {
    fun doRequest(request: NetRequest): NetResponse
}

interface UnexpectedCallback {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}

interface DnsEvictListener {
    fun onHostsCleared(hosts: List<String>)
    fun onHostChanged(host: String, ips: List<String>)
}

object UnexpectedCallbackBinder {
    fun setUnexpectedCallback(center: HeyCenter, callback: UnexpectedCallback) {
        // Registers the callback with the UnexpectedCallback interface as its key.
        center.regComponent(UnexpectedCallback::class.java, callback)
    }
}

/** The user agent of the center's calls. */
object UserAgentBinder {
    /**
     * Wraps the string so it is registered under a type of its own rather than as a plain String.
     */
    class UserAgent(val value: String)

    fun setUserAgent(center: HeyCenter, userAgent: String) {
        center.regComponent(UserAgent::class.java, UserAgent(userAgent))
    }
}
