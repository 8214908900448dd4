/*
 * Reshapes a DNS response using the requested host's strategy. intercept lets the chain proceed
 * first, then gets the strategy from IpSwitcherCenter and builds an AddressFilter from it. It
 * hands the returned IPs and their scores to c, then keeps only entries that still have addresses
 * after filterReachable. The rebuilt response carries code 100 on success. It carries missCode
 * when the strategy is empty, no IPs came back or none survived filtering. An empty strategy and
 * an empty filtered result are also reported to the StatHandler.
 */
package com.heytap.ipswitcher

import app.cache.LogAdapter
import interceptor.Interceptor
import dns.Response
import com.heytap.common.util.c
import network.AddressFilter
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

internal class StrategyInterceptor(
    private val center: IpSwitcherCenter,
    private val logger: LogAdapter?
) : Interceptor {
    private val tag = "StrategyInterceptor"
    private val missCode = 120

    /**
     * Copies the listed fields into a new IpInfo, so selectReachable sets addresses on the copy
     * and not on the response's own entry.
     */
    private fun copyIpInfo(ipInfo: IpInfo) = ipInfo.let {
        IpInfo(
            it.host,
            it.dnsType,
            it.ttl,
            it.carrier,
            it.ip,
            it.port,
            it.weight,
            it.dnUnitSet,
            it.failCount,
            it.failTime,
            it.failMsg,
            it.expire
        )
    }

    /**
     * 该方法是取当前地址内符合指定网络的地址
     * 根据host的策略来配置
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Stays 100 only if no step below records a miss.
        var code = 100

        val request = chain.request()
        val response = chain.proceed(request)
        val host = request.url.host

        val strategy = center.getStrategy(host)
        // Unknown hosts get "default", so an empty string here comes only from a strategy stored
        // as empty.
        if (strategy.isEmpty()) {
            code = missCode
            center.statHandler?.reportEvent(
                "strategy_unknown",
                "host" to host,
                "strategy" to strategy
            )
        }
        val filter = AddressFilter.Factory.forStrategy(strategy)
        logger?.log(
            tag,
            "the strategy of host $host is $strategy ${if (code == missCode) ",strategy miss match" else " "}"
        )

        val ips = response.ips()
        if (ips.isNotEmpty()) {
            logger?.log(tag, "before random weight: $ips")
            // c gets each IP's score from the center, and an entry with an empty address scores 0.
            ips.c { center.getScore(it) }
            logger?.log(tag, "after random weight: $ips")
        } else {
            code = missCode
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
        }
        // Also runs for an empty list; the result is then empty and strategy_missed is reported.
        val realIps = selectReachable(ips, filter).toMutableList()
        if (realIps.isEmpty()) {
            code = missCode
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
            center.statHandler?.reportEvent(
                "strategy_missed",
                "host" to host,
                "strategy" to strategy
            )
        }
        // The filter is returned along with the kept IPs.
        return response.builder()
            .code(code)
            .filter(filter)
            .ips(realIps).build()
    }

    private fun selectReachable(
        ipList: List<IpInfo>,
        filter: AddressFilter
    ): List<IpInfo> {
        val ips = mutableListOf<IpInfo>()
        ipList.forEach {
            // Entries with a null inetAddressList, or with no address passing the filter, are
            // dropped.
            val inetList = it.inetAddressList?.let { list -> filter.filterReachable(list) }
            if (inetList?.isNotEmpty() == true) {
                val ipInfo = copyIpInfo(it)
                @Suppress("PlatformExtensionReceiverOfInline")
                ipInfo.inetAddressList = CopyOnWriteArrayList(inetList)
                // The first address that passes the filter becomes the entry's main address.
                ipInfo.inetAddress = inetList.first()
                ips.add(ipInfo)
            }
        }
        return ips
    }

}
