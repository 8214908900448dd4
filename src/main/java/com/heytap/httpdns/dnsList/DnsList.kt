/*
 * Holds a host's HTTP-DNS answers and the shared memory cache. AddressInfo filters its addresses
 * by expiry and recent failure and puts the one that last worked first. DnsIPServiceLogic lazily
 * creates the process-wide cache that DnsCombineLogic reads.
 */
package com.heytap.httpdns.dnsList

import app.cache.SharedLoader
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/** The HTTP-DNS answers of a host for a carrier, and the one that last worked. */
class AddressInfo(val host: String, val dnsType: Int, val carrier: String) {
    /**
     * Copy-on-write, so readers can iterate while a fetch adds to the list.
     */
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    @Volatile
    var latelyIp: IpInfo? = null

    /** An answer that has not expired and has not failed lately. */
    val isAddressAvailable: Boolean get() = usableIps().isNotEmpty()

    fun usableIps(): List<IpInfo> {
        val now = System.currentTimeMillis()
        // Example: an address that failed 4 minutes ago is skipped, and one that failed 6 minutes
        // ago is back; an address that never failed needs only a future expire. Sorting on a
        // boolean puts the latelyIp match first and, being stable, keeps the others in order.
        return ipList.filter { it.expire > now && (it.failCount == 0 || now - it.failTime > FAIL_WINDOW) }
            .sortedByDescending { it.ip == latelyIp?.ip }
    }

    companion object {
        /** How long a failed address is skipped. */
        const val FAIL_WINDOW = 5 * 60 * 1000L
    }
}

/** A WebView lookup of a host. */
class DnsListRequest(val host: String) {
    /**
     * Always the local resolver type.
     */
    val dnsType: Int = DnsType.TYPE_LOCAL.value
}

/** The process-wide memory cache of HTTP-DNS answers. */
class DnsIPServiceLogic(private val config: HttpDnsConfig, private val deviceResource: DeviceResource, private val dao: HttpDnsDao) {
    companion object {
        @Volatile
        private var sharedCache: SharedLoader<AddressInfo>? = null

        /**
         * Double-checked: the volatile read avoids the lock once the cache exists. The executor of
         * the first call is kept, and later ones are ignored.
         */
        fun obtainSharedCache(executor: ExecutorService): SharedLoader<AddressInfo> = sharedCache ?: synchronized(this) {
            sharedCache ?: SharedLoader.create<AddressInfo>(executor).also { sharedCache = it }
        }
    }
}
