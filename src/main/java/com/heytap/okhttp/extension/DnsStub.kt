/*
 * Wraps an okhttp Dns so that lookups go through the HeyCenter when one is set, with the wrapped
 * dns given to it as the local resolver. setRequestInfo supplies the port, url and secure flag
 * that lookup passes on, and reset restores the defaults. These mutable fields are shared by every
 * lookup on the same instance. lookup records the dns type of the first result, and reportRoute
 * sends a route outcome to the HttpDnsListener component.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.DnsType
import com.heytap.httpdns.RouteResult
import com.heytap.nearx.taphttp.core.HeyCenter
import ext.toIndex
import api.HttpDnsListener
import stats.NetworkStatsRegistry
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Route
import okhttp3.httpdns.IpInfo

internal class DnsStub(private val center: HeyCenter?, val dns: Dns) : Dns {

    var dnsType: Int = 0

    private var secure = false

    var port: Int = 80

    var url = ""


    /**
     * Resolves {@code hostname} through the HeyCenter when one is set, otherwise through the wrapped dns.
     * Falls back to an empty list when the HeyCenter lookup yields nothing.
     */

    override fun lookup(hostname: String): List<InetAddress> {
        // Without a HeyCenter, the wrapped dns answers directly and its result is copied into a
        // mutable list.
        return if (center == null) {
            dns.lookup(hostname).toMutableList()
        } else {
            // The lambda is the local resolver passed to HeyCenter: each address from the wrapped
            // dns becomes an IpInfo of type TYPE_LOCAL whose address list holds only that address.
            center.lookup(hostname, port, secure, url, {
                dns.lookup(it).map {
                    IpInfo(
                        hostname,
                        DnsType.TYPE_LOCAL.value,
                        inetAddress = it,
                        inetAddressList = CopyOnWriteArrayList<InetAddress>(listOf(it))

                    )
                }
            }).let {
                if (!it.isNullOrEmpty()) {
                    // Only the first entry's type is kept, even when the entries mix types.
                    dnsType = it.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value
                    // Entries with a null address list are dropped and the rest are flattened in
                    // order, so two entries with two addresses each yield four addresses.
                    it.mapNotNull { ip -> ip.inetAddressList }.flatMap { addresses -> addresses }
                } else {
                    center.logger.debug("DnsStub", "hey dns lookup is empty")
                    ArrayList<InetAddress>()
                }
            }
        }
    }

    companion object {
        /**
         * An existing DnsStub is unwrapped first, so wrapping twice never nests stubs.
         */
        fun wrap(dns: Dns, center: HeyCenter?) = if (dns is DnsStub) DnsStub(center, dns.dns) else DnsStub(center, dns)
    }

    fun setRequestInfo(port: Int, request: Request?) {
        this.port = port
        this.dnsType = DnsType.TYPE_LOCAL.value
        request?.let {
            this.url = request.url.toString()
            // With a null request, url and secure keep their earlier values.
            this.secure = NetworkStatsRegistry.isSecure(it)
        }
    }

    fun reset() {
        this.dnsType = DnsType.TYPE_LOCAL.value
        this.port = 80
        this.secure = false
        this.url = ""
    }

    fun reportRoute(route: Route, result: RouteResult) {
        val url = route.address.url.toString()
        // An unresolved socket address reports an empty ip.
        val ip = route.socketAddress.address?.hostAddress ?: ""
        val port = route.socketAddress.port
        center?.getComponent(HttpDnsListener::class.java)?.run {
            onLookup(url, ip, port, result.code(), result.message(), result.error().toIndex())
        }
    }
}
