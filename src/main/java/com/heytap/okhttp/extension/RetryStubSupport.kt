/*
 * Helpers used by the retry and redirect handling. nextRetryRequest turns a 389 or 399 response
 * into a follow-up request. The 399 follow-up carries a TAP-RETRY-IP header, which
 * selectRetryRoutes reads when its RetryTag code is 399, and it rebinds the routes to that IP
 * through rebindIp. shouldRetryOnException allows bounded retries for connect and unknown-host
 * failures, with the count kept in NetworkStatsRegistry. Per-request limits live in the RetryTag
 * counters. The redirect and retry flags let a tag's tri-state value override the client's
 * setting.
 */
package com.heytap.okhttp.extension

import retry.RetryTag
import api.HttpDnsListener
import com.heytap.common.bean.BoolConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.retry.RetryLogic
import util.RandomHelper
import util.isIpv4
import util.isIpv6
import util.isValidIp
import util.orZero
import util.toIpBytes
import okhttp3.Address
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RouteException
import okhttp3.internal.connection.RouteSelector
import stats.NetworkStatsRegistry
import support.RetryTagResolver
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max

/**
 * 重试和重定向的辅助方法集合
 */
internal object RetryStubSupport {

    // ==================== Result handling ====================

    /**
     * 处理响应，决定是否重试
     *
     * 处理逻辑：
     * - 389：同 IP 重试一次，重试时把连接作废
     * - 399：带上新 IP 重试
     * - 其它：直接返回，不重试
     */
    fun nextRetryRequest(
        heyCenter: HeyCenter?,
        connection: RealConnection?,
        route: Route?,
        userResponse: Response
    ): Request? {
        val logAdapter = heyCenter?.getLogAdapter()
        var followUp: Request? = null
        val request = userResponse.request
        // The 389 branch uses only recordHost from this listener; the 399 branch does not use it.
        val dnsListener = heyCenter?.get(HttpDnsListener::class.java)
        when (userResponse.code) {
            389 -> {
                dnsListener?.recordHost(request.url.host)
                val retryCount = request.tag(RetryTag::class.java)?.retryCounter()
                // On the first 389 the count is 0, so the counter goes to 1 and the same request
                // is returned; a second 389 sees 1 and returns null. With no tag or counter, the
                // request is retried and nothing is counted.
                if (retryCount == null || retryCount.count().orZero() <= 0) {
                    retryCount?.add(1)
                    // Marking the connection with noNewExchanges stops OkHttp from reusing it, so
                    // the retry opens a fresh connection.
                    connection?.noNewExchanges = true
                    followUp = request
                    logAdapter?.info("RetryStub", "${userResponse.code} code clear the connection")
                } else {
                    logAdapter?.debug("RetryStub", "389 retry just only once")
                }
            }

            399 -> {
                val retryIp = pickRetryIp(userResponse.header("TAP-RETRY-IP"))
                val builder = request.newBuilder()
                // With no valid IP in the header, the follow-up still goes out with only MAX-RETRY
                // added.
                if (!retryIp.isNullOrEmpty()) {
                    // Last-Ip records the address of the route that received the 399.
                    val lastIp = route?.socketAddress?.address?.hostAddress
                    if (lastIp != null) {
                        builder.header("Last-Ip", lastIp)
                    }
                    builder.header("TAP-RETRY-IP", retryIp)
                }
                builder.header("MAX-RETRY", "TRUE")
                connection?.noNewExchanges = true
                followUp = builder.build()
                logAdapter?.info("RetryStub", "${userResponse.code} code clear the connection")
            }
        }
        return followUp
    }

    // ==================== Failure and recovery ====================

    /**
     * 判断是否需要进行失败重试
     */
    fun shouldRetryOnException(
        heyCenter: HeyCenter?,
        connection: RealConnection?,
        chain: Interceptor.Chain,
        e: IOException
    ): Boolean {
        // The check looks for "connect" in the message, with case mattering, or for an
        // UnknownHostException. Every other IOException is not retried.
        return if (e.message?.contains("connect") != true && e !is UnknownHostException) {
            false
        } else {
            val logAdapter = heyCenter?.getLogAdapter()
            val request = chain.request()
            val retryCount = NetworkStatsRegistry.getRetryCount(request)
            val retryListener = heyCenter?.get(HttpDnsListener::class.java)
            val dnsRetryCount = retryListener?.getRetryCount(request.url.host)
            val retryLogic = heyCenter?.get(RetryLogic::class.java)
            val logicRetryCount = retryLogic?.resolveRetryCount(request.url.host)
            // The limit is the larger of the two counts when both exist, otherwise whichever
            // exists, otherwise 0. For example, DNS 2 and logic 3 give 3, so a stored retryCount
            // of 3 returns false.
            val count = if (dnsRetryCount != null && logicRetryCount != null) {
                max(dnsRetryCount, logicRetryCount)
            } else {
                dnsRetryCount ?: logicRetryCount
            } ?: 0
            if (retryCount >= count) {
                return false
            }
            // The count is stored before retryRequest is called, so the next failure of this
            // request sees the raised value.
            val newCount = retryCount + 1
            NetworkStatsRegistry.setRetryCount(request, newCount)
            logAdapter?.info(
                "RetryStub Custom",
                "enterRetry start ,number $newCount of retry times , url is ${request.url}"
            )
            NetworkStatsRegistry.retryRequest(request)
            connection?.noNewExchanges = true
            true
        }
    }

    /**
     * 选择用于重试的路由集合
     */
    @Throws(InterruptedIOException::class, UnknownHostException::class)
    fun selectRetryRoutes(
        request: Request,
        selection: RouteSelector.Selection?,
        route: Route?
    ): RouteSelector.Selection? {
        val tag = request.tag(RetryTag::class.java)
        val code = tag?.code()
        if (code != 399) {
            return null
        }
        val retryIpHeader = request.header("TAP-RETRY-IP")
        val redirectCount = request.tag(RetryTag::class.java)?.redirectCounter()
        // A second 399 pass over the same tag throws instead of returning, which ends the retry.
        if (redirectCount != null && redirectCount.count() > 0) {
            throw InterruptedIOException("399 cant't retry more than once")
        }
        redirectCount?.add(1)
        // Unlike pickRetryIp, this takes the first entry only. If that entry is invalid, the
        // result is null even when later entries are valid.
        val retryIp = retryIpHeader?.split(",".toRegex())?.firstOrNull()?.takeIf(String::isValidIp)
        // A null result means the routes are not overridden. This happens when there is no valid
        // first IP or when neither a selection nor a route is available.
        val routes = if (retryIp == null) {
            null
        } else {
            // Every route in the current selection is rebound; only when the selection is null is
            // the single given route used.
            selection?.routes?.map { it.rebindIp(retryIp) }
                ?: route?.let { listOf(it.rebindIp(retryIp)) }
        }
        return if (routes.isNullOrEmpty()) null else RouteSelector.Selection(routes)
    }

    /**
     * 重绑定路由对应的 IP
     */
    @Throws(UnknownHostException::class)
    fun Route.rebindIp(ip: String): Route {
        val host = address.url.host
        val proxy = proxy
        val socketAddress = socketAddress
        // Only DIRECT routes are rebound, because for a proxied route the socket address belongs
        // to the proxy and not to the target host.
        return if (proxy.type() == Proxy.Type.DIRECT) {
            val inetAddress = when {
                // For IPv4, getByAddress keeps the original host name on the address without a DNS
                // lookup. For IPv6, getByName parses the literal.
                ip.isIpv4() -> InetAddress.getByAddress(host, ip.toIpBytes())
                ip.isIpv6() -> InetAddress.getByName(ip)
                else -> null
            }
            val socketAddresses = InetSocketAddress(inetAddress, socketAddress.port)
            Route(address, proxy, socketAddresses)
        } else {
            this
        }
    }

    /**
     * 异常时驱逐连接
     */
    fun evictConnectionOnFailure(error: Exception, client: OkHttpClient, address: Address?) {
        // RouteException is checked separately because in OkHttp it extends RuntimeException, not
        // IOException.
        if (error is RouteException || error is IOException) {
            address?.let {
                client.connectionPool.evictAddress(it)
            }
        }
    }

    /**
     * 5xx 时驱逐连接
     */
    fun evictConnectionOnServerError(response: Response?, client: OkHttpClient, address: Address?) {
        // Any code of 500 or more evicts the address, which is wider than the 501 to 504 set that
        // the report interceptor treats as failure.
        response?.takeIf { it.code >= 500 }?.also {
            address?.let {
                client.connectionPool.evictAddress(it)
            }
        }
    }

    // ==================== Redirect configuration ====================

    /**
     * 是否跟随普通重定向
     */
    fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
        val tag = request.tag(RetryTag::class.java)
        // A tag value of NONE, like a missing tag, defers to the client's followRedirects. TRUE
        // and FALSE override it.
        if (tag != null && tag.followRedirects() != BoolConfig.NONE) {
            return tag.followRedirects() == BoolConfig.TRUE
        }
        return client.followRedirects
    }

    /**
     * 是否跟随 SSL 重定向
     */
    fun shouldFollowSslRedirects(request: Request, client: OkHttpClient): Boolean {
        val tag = request.tag(RetryTag::class.java)
        if (tag != null && tag.followSslRedirects() != BoolConfig.NONE) {
            return tag.followSslRedirects() == BoolConfig.TRUE
        }
        return client.followSslRedirects
    }

    // ==================== IP helpers ====================

    /**
     * 解析并随机选择一个可用 IP
     */
    fun pickRetryIp(retryIpHeader: String?): String? {
        // A null or empty header, or one with no valid entries, gives null.
        val validIps = retryIpHeader?.takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.filter { it.isValidIp() && it.trim().isNotEmpty() }
            ?.toList()
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        // A new random index is drawn on each call, so repeated 399 responses can spread retries
        // across the listed IPs.
        return validIps[RandomHelper.randomIndex(validIps.size)]
    }

    /**
     * 连接失败时是否重试
     */
    fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
        // The tag comes from RetryTagResolver rather than from request.tag, unlike the redirect
        // checks above.
        val tag = RetryTagResolver.resolve(request)
        val triState = tag?.retryOnConnectionFailure()
        return if (triState != null && triState != BoolConfig.NONE) {
            triState == BoolConfig.TRUE
        } else {
            client.retryOnConnectionFailure
        }
    }
}
