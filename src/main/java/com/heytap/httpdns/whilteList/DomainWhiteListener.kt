/*
 * Sends a lookup to HTTP-DNS only when its host is white-listed and not forced to the local
 * resolver; any other request passes on unchanged, with a debug log.
 */
package com.heytap.httpdns.whilteList

import app.cache.LogAdapter
import com.heytap.common.bean.DnsType
import dns.Response
import interceptor.Interceptor

/** Sends the lookups of white-listed hosts (not forced to the local resolver) to HTTP-DNS. */
internal class DomainWhiteListener(private val logic: DomainWhiteLogic, private val logger: LogAdapter) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url.host
        // The force-local check comes first and overrides the white list.
        return if (!logic.isForceLocalDns(host) && logic.isInWhiteList(host)) {
            chain.proceed(request.copy(dnsType = DnsType.TYPE_HTTP.value))
        } else {
            logger.debug("WhiteDnsListener", "$host goes to the local resolver")
            chain.proceed(request)
        }
    }
}
