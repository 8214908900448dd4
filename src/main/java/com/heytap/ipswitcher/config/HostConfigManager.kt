/*
 * Holds host-to-strategy mappings and per-IP scores for one product. loadStrategies queries stored
 * hosts once and fills hostStrategies in the query's callback. getStrategy reads that map and
 * falls back to "default". syncStrategies calls cloudConfigCtrl.q only when hosts are known;
 * otherwise it sets pendingSync, and the load callback syncs once hosts arrive. Scores are keyed
 * by IP and device id, start at 0 and only go down.
 */
package com.heytap.ipswitcher.config

import api.DeviceInfoProvider
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.taphttp.core.HeyCenter
import util.IndexUtil
import java.util.concurrent.ConcurrentHashMap

internal class HostConfigManager(
    private val heyCenter: HeyCenter,
    private val cloudConfigCtrl: CloudConfigCtrl
) : IpSwitcher.IpRanking {

    @Volatile
    private var loaded = false
    /**
     * Set when a sync was requested before any hosts loaded, and cleared by the next successful
     * sync.
     */
    private var pendingSync = false
    private val tag = "HostConfigManager"

    private val hostStrategies = ConcurrentHashMap<String, String>()
    /**
     * Keyed by (ip, device id), so the same IP scores separately per device id.
     */
    private val scores = ConcurrentHashMap<Pair<String, String>, Float>()

    private val hostService by lazy {
        cloudConfigCtrl.u(HostService::class.java)
    }

    private val logger by lazy {
        heyCenter.i()
    }

    /**
     *
     * 这里以指定的属性作为唯一性的条件
     */
    private fun scoreKey(ip: String) = Pair(
        ip,
        IndexUtil.nonNull(
            heyCenter.g(DeviceInfoProvider::class.java)?.deviceId()
        )
    )

    /**
     * Truncates toward zero: one penalty (-0.3) reads as 0, and four (-1.2) read as -1.
     */
    override fun getScore(ip: String): Int = this.scores[scoreKey(ip)]?.toInt() ?: 0

    override fun penalize(ip: String) {
        val key = scoreKey(ip)
        // Each failure subtracts 0.3. Repeated failures add up with no floor, concurrent ones too.
        scores.compute(key) { _, pre -> (pre ?: 0f) - 30f / 100 }
    }

    override fun getStrategy(host: String, sync: Boolean): String {
        val result = "default"
        // A blank host returns "default" without syncing.
        if (host.isBlank()) return result
        if (sync) {
            // The lookup below does not wait for the sync, so it returns whatever the map holds
            // now.
            syncStrategies()
        }
        return hostStrategies[host] ?: result
    }

    fun syncStrategies(): Boolean {
        if (hostStrategies.isNotEmpty()) {
            logger.log(tag, "sync local hosts ip strategy..")
            pendingSync = false
            cloudConfigCtrl.q()
        } else {
            //not sync until got hosts
            pendingSync = true
            return false
        }
        return true
    }

    /**
     * get latest strategy from local db directly
     */
    fun loadStrategies() {
        //当前已经load
        if (loaded) return
        // Double-checked under the lock, so only the first caller runs the query; the flag is
        // never reset, even when the query returns nothing.
        synchronized(this) {

            if (loaded) return

            loaded = true
        }
        logger.log(tag, "load ip strategy configs from db..")
        hostService.queryHosts()
            .g(Scheduler.f.b())
            .j {
                // An empty result leaves the map and pendingSync unchanged.
                if (it.isNotEmpty()) {
                    it.forEach { host ->
                        hostStrategies[host.host] = host.strategy
                    }
                    logger.logVerbose(tag, "list of strategy is $hostStrategies")
                    // Carries out a sync that was asked for before any hosts were known.
                    if (pendingSync) syncStrategies()
                }
            }
    }

}
