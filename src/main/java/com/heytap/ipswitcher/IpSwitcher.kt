/*
 * Declares the IP switching entry point: an instance is initialized with cloud config, a HeyCenter
 * and a product id, and registers its interceptor. IpRanking scores and penalizes IPs and gives
 * each host's strategy.
 */
package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

interface IpSwitcher {
    fun registerInterceptors(heyCenter: HeyCenter)
    fun initialize(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter, productId: String)

    interface IpRanking {
        fun getScore(ip: String): Int
        fun penalize(ip: String)//penalty
        fun getStrategy(host: String, sync: Boolean): String
    }

    companion object Factory {
        fun create(): IpSwitcher {
            return IpSwitcherCenter()
        }
    }
}
