/*
 * Resolves a host name through HeyCenter and turns each returned address into a DnsInfo. lookup
 * wraps the host in a DnsListRequest, and queryIps passes its host and dnsType on to HeyCenter.
 * The block handed to HeyCenter logs and yields an empty list, which the caller receives as an
 * empty result.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.httpdns.dnsList.DnsListRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import util.IpValidator
import okhttp3.httpdns.IpInfo

class DnsImpl(private val heyCenter: HeyCenter) : Dns {

    private val logger by lazy {
        heyCenter.logger
    }

    override fun lookup(host: String): List<DnsInfo> {
        return queryIps(DnsListRequest(host))
    }

    private fun queryIps(dnsListRequest: DnsListRequest): List<DnsInfo> {
        val ips = heyCenter.lookup(dnsListRequest.host, dnsListRequest.dnsType) {
            // fall back local dns
            logger.log(TAG, "fall back to local dns")
            emptyList<IpInfo>()
        }

        return if (!ips.isNullOrEmpty()) {
            logger.log(TAG, "http dns lookup size: ${ips.size}")
            val dns = mutableListOf<DnsInfo>()
            for (ipInfo in ips) {
                // The ttl is kept only when ipInfo.ip passes IpValidator; otherwise every address
                // from that entry gets a ttl of 0.
                val ttl = if (IpValidator.isValidIp(ipInfo.ip)) {
                    ipInfo.ttl
                } else {
                    0L
                }
                // One IpInfo can expand to several DnsInfo, one per address, each copying the
                // entry's weight and port. A null list adds nothing, and addresses whose
                // hostAddress is null are skipped.
                ipInfo.inetAddressList?.forEach {
                    val ip = it.hostAddress
                    if (ip != null)
                        dns.add(DnsInfo(ip, ttl, ipInfo.weight, ipInfo.port))
                }
            }

            dns
        } else {
            logger.log(TAG, "http dns lookup is empty")
            emptyList()
        }
    }

    companion object {
        const val TAG = "DnsNearX"
    }

}
