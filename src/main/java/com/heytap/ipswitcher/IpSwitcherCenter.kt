/*
 * Connects a HeyCenter to per-product host strategies and IP scores. initialize gets the product's
 * HostConfigManager from HostConfigCache, starts loading its stored strategies, keeps it as the
 * ranking and builds a StatHandler. Until initialize has run, ranking and statHandler are null, so
 * getStrategy returns "default" and getScore returns 0. On a connection failure, report lowers the
 * failed IP's score and logs event 10002. The StrategyInterceptor made in registerInterceptors
 * reads strategies and scores back through getStrategy and getScore.
 */
package com.heytap.ipswitcher

import event.EventContext
import event.EventReporter
import com.heytap.common.Event
import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.b_2
import java.net.InetSocketAddress

internal class IpSwitcherCenter : IpSwitcher, EventReporter {
    @Volatile
    internal var statHandler: StatHandler? = null
    @Volatile
    internal var ranking: IpSwitcher.IpRanking? = null

    override fun report(event: Event, context: EventContext, vararg obj: Any?) {
        when (event) {
            Event.CONNECTION_FAILED -> {
                // Only a failure whose first argument is an InetSocketAddress is handled, and
                // every other event is ignored.
                if (obj.isEmpty() || obj.first() !is InetSocketAddress) {
                    return
                }
                // An unresolved address gives an empty string, and that string is still passed to
                // penalize.
                val ipAddress = (obj.first() as InetSocketAddress).address?.hostAddress ?: ""
                ranking?.penalize(ipAddress)

                statHandler?.reportEvent(
                    "10002",
                    "host" to ((obj.first() as InetSocketAddress).address?.hostName ?: ""),
                    "address" to ipAddress
                )

            }
            else -> {}
        }
    }

    override fun initialize(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter, productId: String) {
        heyCenter.p(this)
        val manager = HostConfigCache.getOrCreate(productId, heyCenter, cloudConfigCtrl)
        manager.loadStrategies()
        // Set after loading has begun; a host whose strategy is not yet in the map gets "default".
        ranking = manager

        val statistics = heyCenter.g(b_2::class.java)
        val context = heyCenter.h()
        statHandler = StatHandler(
            context,
            HttpStatHelper.m,
            statistics = statistics,
            logger = heyCenter.i()
        )
    }

    override fun registerInterceptors(heyCenter: HeyCenter) {
        heyCenter.c(StrategyInterceptor(this, heyCenter.i()))
    }


    internal fun getStrategy(hostName: String): String {
        // Never asks for a sync.
        return ranking?.getStrategy(hostName, false) ?: "default"
    }


    /**
     * An empty address scores 0 without consulting the ranking.
     */
    internal fun getScore(address: String) =
        if (address.isEmpty()) 0
        else ranking?.getScore(address) ?: 0
}
