/*
 * Keeps the set of host names treated as white-listed, backed by a database table and a
 * process-wide shared loader, and fetches a fresh comma-separated list from the DNS server when
 * the stored pull time is absent or seven days old. Reads go through databaseLoader, which fills
 * the shared cache under LOADER_KEY. netListLoader and refreshFromNet send whiteRequest through
 * dnsServerClient, write non-empty results to the database and stamp dn_list_pull_time in
 * spConfig. One AtomicBoolean lets only one of the two network paths send at a time. A pull time
 * of 0 means nothing has ever been pulled.
 */
package com.heytap.httpdns.whilteList

import app.cache.SharedLoader
import com.heytap.common.util.currentTimeMillis
import com.heytap.common.util.currentTimeString
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.ThreadArgs
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant as DnsEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.ServerHostConfig
import com.heytap.httpdns.serverHost.ServerRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import api.ApkInfoProvider as AppInfoProvider
import util.toNonNull
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class DomainWhiteLogic(
    private val dnsEnv: DnsEnv,
    private val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServerClient: DnsServerClient?,
    private val statHelper: HttpStatHelper?
) {

    private val logger by lazy { deviceResource.logger }

    /**
     * Sends the app package as the TAP-APP header and accepts only non-empty results. The parser
     * reports a success or failure stat, then splits the body on commas and drops blank pieces, so
     * "a.com,,b.com" gives two entities.
     */
    private val whiteRequest: ServerRequest<List<DomainWhiteEntity>> by lazy {
        ServerRequest<List<DomainWhiteEntity>>(
            ServerHostConfig.Path.WHITE_LIST.path,
            true,
            mapOf("TAP-APP" to packageName)
        ).run {
            resultValidator {
                !(it.isNullOrEmpty())
            }
            parser {
                if (it?.isSuccess == true) {
                    sendSuccessStat(path, "", it.statusCode)
                } else {
                    sendFailureStat(path, "", it?.statusCode)
                }
                it?.body?.split(",")?.mapNotNull { domain ->
                    if (domain.isNotBlank()) {
                        DomainWhiteEntity(domain)
                    } else {
                        null
                    }
                }
            }
        }
    }

    private val packageName: String by lazy {
        HeyCenter.getService(AppInfoProvider::class.java)?.packageName.toNonNull()
    }

    /**
     * This loader comes from obtainSharedCache, so every instance shares it and memory-cache
     * writes made here are seen by the others.
     */
    val cache: SharedLoader<DomainWhiteEntity> by lazy {
        obtainSharedCache(deviceResource.ioExecutor)
    }

    /**
     * Uses the same LOADER_KEY as netListLoader, so the database read and the network fetch target
     * one cache entry.
     */
    private val databaseLoader by lazy {
        cache.loader {
            databaseHelper.queryWhiteList()
        }.withKey(LOADER_KEY)
    }

    /**
     * Is true while a white-list request is in flight. Both netListLoader and refreshFromNet claim
     * it with compareAndSet before sending.
     */
    private val requesting = AtomicBoolean(false)

    private val netListLoader by lazy {
        cache.requester {
            // A concurrent caller gets an empty list at once instead of waiting for the running
            // request.
            if (requesting.compareAndSet(false, true)) {
                logger.info(TAG, "send white list request.")
                (dnsServerClient?.sendRequest(whiteRequest)?.also {
                    // An empty or missing response leaves the database and pull time untouched, so
                    // the next trigger asks again.
                    if (it.isNotEmpty()) {
                        databaseHelper.updateWhiteList(it)
                        savePullTime()
                        logger.debug(
                            TAG,
                            "get white list from net ,size is ${it.size},update time ${currentTimeString()}"
                        )
                    }
                } ?: listOf<DomainWhiteEntity>()).also {
                    // Is reset for both a received list and a null result, so later requests can
                    // proceed.
                    requesting.set(false)
                }
            } else {
                logger.info(TAG, "has already request white ..")
                listOf<DomainWhiteEntity>()
            }
        }.setCondition {
            // The requester is gated on the stored pull time being at least WHITE_REQUEST_INTERVAL
            // in the past.
            isPullExpired()
        }.withKey(LOADER_KEY)
    }

    /**
     * Seeds the database with a built-in list only on first use, when the table is empty and no
     * pull time has been saved. A null list does nothing.
     */
    fun initWhiteList(whiteList: List<String>?) {
        whiteList?.also { inner ->
            val dnsInDisk = databaseHelper.queryWhiteList()
            val pullTime =
                deviceResource.spConfig.getLong("dn_list_pull_time", 0)
            if (dnsInDisk.isEmpty() && pullTime == 0L) {
                logger.debug(TAG, "setInnerWhiteList:$inner")
                databaseHelper.updateWhiteList(inner.map { DomainWhiteEntity(it) })
            }
        }
    }

    /**
     * With a pull time of 0 the difference is the whole current epoch time, so the list counts as
     * expired until the first successful save.
     */
    @Synchronized
    fun isPullExpired(): Boolean {
        val pullTime =
            deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        return currentTimeMillis() - pullTime >= WHITE_REQUEST_INTERVAL
    }

    @Synchronized
    fun savePullTime() {
        deviceResource.spConfig.edit()
            .putLong("dn_list_pull_time", currentTimeMillis()).apply()
    }

    /**
     * A null extraName is concatenated as the text "null", and a blank aug() becomes "-1". For
     * example, host "a.com" with a null extra and a blank aug gives "a.comnull-1".
     */
    fun buildCacheKey(host: String, extraName: String?): String {
        val randomKeyTail = dnsConfig.aug().ifBlank { "-1" }
        return host + extraName + randomKeyTail
    }

    /**
     * Answers from the database-backed cache and, as a side effect, starts an asynchronous fetch.
     * This happens when nothing was ever pulled, or when the host misses and the local list is
     * empty. A miss returns false even if that fetch later adds the host.
     */
    fun isInWhiteList(host: String): Boolean {
        val pullTime =
            deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        val inner = databaseLoader.get().map { it.host }
        return if (inner.contains(host)) {
            logger.debug(TAG, "host:$host hit cache ,last update time is $pullTime")
            // A hit may come only from the seeded built-in list, so a first pull is still started.
            if (pullTime == 0L) {
                netListLoader.getAsync()
            }
            true
        } else {
            if (pullTime == 0L || inner.isEmpty()) {
                logger.debug(
                    TAG,
                    "host:$host not hit cache，local size is ${inner.size},last update time is $pullTime and will send request "
                )
                netListLoader.getAsync()
            } else {
                logger.debug(TAG, "host:$host cache not hit ,last update time is $pullTime")
            }
            false
        }
    }

    /**
     * Fetches synchronously when the local list is empty or the pull time has expired.
     */
    fun refreshIfStale() {
        if (databaseLoader.get().isEmpty() || isPullExpired()) {
            netListLoader.get()
        }
    }

    fun isForceLocalDns(host: String): Boolean {
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    /**
     * Sends regardless of pull time and returns true only when a non-empty list was received and
     * stored. Unlike netListLoader, it also replaces the memory-cache entry, updates ThreadArgs
     * and clears latelyIp for each refreshed host. It returns false if another request is running.
     */
    fun refreshFromNet(): Boolean {
        return if (requesting.compareAndSet(false, true)) {
            logger.debug(TAG, "resend white list request.")
            (dnsServerClient?.sendRequest(whiteRequest)?.let {
                logger.debug(
                    TAG,
                    "refresh white list from net ,size is ${it.size},update time ${currentTimeString()}"
                )
                if (it.isNotEmpty()) {
                    databaseHelper.updateWhiteList(it)
                    savePullTime()
                    cache.memoryCache().put(LOADER_KEY, it)
                    ThreadArgs.updateWhiteHosts(it.map { entity -> entity.host })
                    // forget the last used IP of every cached address of the refreshed hosts
                    for (white in it) {
                        val extra = deviceResource.deviceInfo.keyExtra
                        // Builds the key with buildCacheKey so the lookup targets that host's
                        // entries in the DNS IP service's shared cache.
                        val key = buildCacheKey(white.host, extra)
                        DnsIPServiceLogic.obtainSharedCache(deviceResource.ioExecutor).memoryCache().get(key).forEach {
                            it.latelyIp = null
                        }
                    }
                    true
                } else {
                    false
                }
            } == true).also {
                requesting.set(false)
            }
        } else {
            false
        }
    }

    /**
     * Writes to the database and appends to the in-memory entry, so the host is visible at once
     * without a reload.
     */
    fun addWhiteDomain(host: String) {
        databaseHelper.insertWhiteList(listOf(DomainWhiteEntity(host)))
        cache.memoryCache().let {
            val hosts = it.get(LOADER_KEY).toMutableList()
            hosts.add(DomainWhiteEntity(host))
            it.put(LOADER_KEY, hosts)
        }
    }

    /**
     * Passes the environment name, device stat info and aug() along with the outcome. It does
     * nothing when no stat helper was given.
     */
    fun sendFailureStat(host: String?, ip: String?, statusCode: String?) {
        statHelper?.reportServerStat(false, host, ip, dnsEnv.envName, deviceResource.deviceInfo.statInfo, dnsConfig.aug(), statusCode)
    }

    fun sendSuccessStat(host: String?, ip: String?, statusCode: String?) {
        statHelper?.reportServerStat(true, host, ip, dnsEnv.envName, deviceResource.deviceInfo.statInfo, dnsConfig.aug(), statusCode)
    }

    companion object {
        private const val TAG = "WhiteDnsLogic"
        private const val LOADER_KEY = "white_domain_cache_key"

        // seven days in milliseconds
        private const val WHITE_REQUEST_INTERVAL = 604800000L

        @Volatile
        private var sharedCache: SharedLoader<DomainWhiteEntity>? = null
        /**
         * Uses double-checked locking: the volatile field allows a lock-free read once set, and
         * the locked recheck creates only one SharedLoader. Later calls ignore their executor.
         */
        fun obtainSharedCache(executor: ExecutorService): SharedLoader<DomainWhiteEntity> {
            return sharedCache ?: synchronized(DomainWhiteLogic::class.java) {
                sharedCache ?: SharedLoader.create<DomainWhiteEntity>(executor).also {
                    sharedCache = it
                }
            }
        }
    }
}
