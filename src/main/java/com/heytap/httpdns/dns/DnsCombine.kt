/*
 * Resolves hosts through the HTTP-DNS server and caches the answers. DnsCombineLogic looks first
 * in the process-wide memory cache, then in HttpDnsDao for the current carrier, and asks
 * DnsServerClient only when nothing unexpired is kept. Each new answer takes over the old failure
 * marks, is written to SQLite and memory, and is compared with the old addresses.
 * DnsCombineListener sits in the lookup interceptor chain and uses these answers for requests
 * marked for HTTP-DNS.
 */
package com.heytap.httpdns.dns

import app.cache.LogAdapter
import com.heytap.common.bean.DnsType
import com.heytap.common.util.currentTimeMillis
import com.heytap.httpdns.DnsChangeNotifier
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.ServerHostConfig
import com.heytap.httpdns.serverHost.ServerRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.Response
import interceptor.Interceptor
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * HTTP-DNS answers of hosts: asked of the server (GET /v1/dns?host=h, answered with
 * {"ttl": seconds, "dnUnitSet": set, "ips": [addresses]}), kept in memory and SQLite until the ttl
 * ends, and asked again on refresh. A host whose addresses change is announced to DnsChangeNotifier.
 */
class DnsCombineLogic(
    private val envVar: EnvVariant,
    private val config: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val client: DnsServerClient?,
    private val statHelper: HttpStatHelper?
) {
    /**
     * One memory cache is shared by every instance in the process, created with the IO executor of
     * the first caller.
     */
    private val memory = DnsIPServiceLogic.obtainSharedCache(deviceResource.ioExecutor).memoryCache()
    /**
     * Per-host domain-unit sets from the server, held only in memory. put returns the previous
     * value, so updateDnUnitSet also reports a change on a host's first set, where the previous
     * value is null.
     */
    private val unitSets = ConcurrentHashMap<String, String>()

    private fun carrier() = deviceResource.deviceInfo.carrierName

    /**
     * Example: host "a.com", keyExtra "x" and a blank aug give "a.comx-1"; a change in keyExtra or
     * aug misses the earlier entries.
     */
    private fun cacheKey(host: String) = host + deviceResource.deviceInfo.keyExtra + config.aug().ifBlank { "-1" }

    /**
     * Memory comes first. On a miss, the stored rows for the current carrier are wrapped in an
     * AddressInfo and put into memory. Stored rows load even when expired, so callers check expiry
     * themselves; no rows gives null.
     */
    fun getAddressInfo(host: String): AddressInfo? = memory.get(cacheKey(host)).firstOrNull()
        ?: dao.queryIpInfo(host, carrier()).takeIf { it.isNotEmpty() }?.let { stored ->
            AddressInfo(host, DnsType.TYPE_HTTP.value, carrier()).apply { ipList.addAll(stored) }
                .also { memory.put(cacheKey(host), listOf(it)) }
        }

    /**
     * A set received from the server wins over the one saved with the first stored answer; null
     * when neither exists.
     */
    fun getDnUnitSet(host: String): String? = unitSets[host] ?: getAddressInfo(host)?.ipList?.firstOrNull()?.dnUnitSet

    /** The usable answers for host:port, asking the server when none are kept for the host or all expired; a kept answer serves any port. */
    fun lookup(host: String, port: Int): List<IpInfo> {
        // A kept answer is reused while at least one address is unexpired. If those addresses are
        // all inside the failure window, the result is empty and no new request goes out.
        val now = currentTimeMillis()
        val kept = getAddressInfo(host)?.takeIf { info -> info.ipList.any { it.expire > now } }
        // A failed fetch gives an empty list.
        return (kept ?: fetch(host, port))?.usableIps().orEmpty()
    }

    /**
     * Fetches anew and reports whether an answer came back. The port comes from the first kept
     * address, or 0 when there is none.
     */
    fun refreshAddressInfo(info: AddressInfo, sync: Boolean, force: Boolean, wait: Boolean): Boolean =
        fetch(info.host, info.ipList.firstOrNull()?.port ?: 0) != null

    /**
     * Like refreshAddressInfo, but finds the port through getAddressInfo, which may load it from
     * SQLite.
     */
    fun refreshDnsHost(host: String, sync: Boolean, force: Boolean, wait: Boolean): Boolean =
        fetch(host, getAddressInfo(host)?.ipList?.firstOrNull()?.port ?: 0) != null

    /** Takes the server's domain-unit set of a host; true when it changed. */
    fun updateDnUnitSet(host: String, dnUnitSet: String, time: Long, type: String, checkDnSet: Boolean): Boolean =
        unitSets.put(host, dnUnitSet) != dnUnitSet

    private fun fetch(host: String, port: Int): AddressInfo? {
        // The parser turns a failed reply or an empty body into null, and the validator requires
        // at least one address.
        val request = ServerRequest<AddressInfo>(ServerHostConfig.Path.DNS_LIST.path, true, emptyMap()).parser { answer ->
            if (answer?.isSuccess != true || answer.body.isNullOrEmpty()) return@parser null
            parse(host, port, JSONObject(answer.body))
        }.resultValidator { it != null && it.ipList.isNotEmpty() }
        // The host goes as the query parameter.
        request.params = mapOf("host" to host)
        // With no client, or no answer from it, nothing is stored or announced.
        val info = client?.sendRequest(request) ?: return null
        // Read before the new answer is stored, so it still holds the previous addresses for the
        // merge and the comparison below.
        val old = getAddressInfo(host)
        // a failure is remembered across a refresh while the address stays skipped
        old?.ipList?.forEach { before ->
            info.ipList.find { it.ip == before.ip && before.failCount > 0 }?.markFailed(before.failCount, before.failTime, before.failMsg)
        }
        // The address that last worked stays first if it is among the new ones, since usableIps
        // matches it by ip.
        info.latelyIp = old?.latelyIp
        // SQLite is replaced first, then memory, both for the current carrier.
        dao.saveIpInfo(host, carrier(), info.ipList)
        memory.put(cacheKey(host), listOf(info))
        val ips = info.ipList.map { it.ip }
        // Only a change in the set of addresses is announced: a first answer, a new order or a
        // repeated address doesn't notify.
        if (old != null && old.ipList.map { it.ip }.toSet() != ips.toSet()) DnsChangeNotifier.notifyHostChanged(host, ips)
        return info
    }

    private fun parse(host: String, port: Int, json: JSONObject): AddressInfo {
        // A missing ttl counts as 60 seconds. Example: ttl 300 fetched at time T gives every
        // address an expire of T + 300000 ms.
        val ttl = json.optLong("ttl", 60)
        val unitSet = json.optString("dnUnitSet")
        val expire = currentTimeMillis() + ttl * 1000
        val ips = json.optJSONArray("ips")
        return AddressInfo(host, DnsType.TYPE_HTTP.value, carrier()).apply {
            // A missing ips array gives no addresses.
            for (i in 0 until (ips?.length() ?: 0)) {
                val ip = ips!!.getString(i)
                // The literal is parsed to bytes and rebuilt with the host name attached, so the
                // InetAddress reports the requested host; each address gets weight 1 and the
                // caller's port.
                val address = InetAddress.getByAddress(host, InetAddress.getByName(ip).address)
                ipList.add(
                    IpInfo(host, DnsType.TYPE_HTTP.value, ttl, carrier(), ip, port, 1, unitSet, expire = expire,
                        inetAddress = address, inetAddressList = CopyOnWriteArrayList(listOf(address)))
                )
            }
        }
    }
}

/** Answers the lookups that white-listing sent to HTTP-DNS; the rest, or no answer, go on to the local resolver. */
class DnsCombineListener(
    private val logic: DnsCombineLogic,
    private val logger: LogAdapter,
    private val httpDnsOn: Boolean,
    private val allnetOn: Boolean,
    private val allnetAppId: String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only requests marked for HTTP-DNS are handled here, and only while it is on; all others
        // go straight down the chain.
        if (httpDnsOn && request.dnsType == DnsType.TYPE_HTTP.value) {
            val ips = logic.lookup(request.url.host, request.url.port)
            logger.debug("DnsCombineListener", "${request.url.host}: http dns $ips")
            // An empty result falls through to the next resolver rather than failing the lookup.
            if (ips.isNotEmpty()) return Response(ips.toMutableList())
        }
        return chain.proceed(request)
    }
}
