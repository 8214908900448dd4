/*
 * Keeps one HostConfigManager per product id and holds it weakly, so a manager nothing else
 * references can be collected. A new one is built on the next request.
 */
package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object HostConfigCache {

    private val cache: ConcurrentHashMap<String, WeakReference<HostConfigManager>> by lazy {
        ConcurrentHashMap()
    }

    fun getOrCreate(productId: String, heyCenter: HeyCenter, cloudConfigCtrl: CloudConfigCtrl)
    :HostConfigManager{
        if(productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        // A cleared reference counts as missing; while an earlier manager is alive, a later call's
        // heyCenter and cloudConfigCtrl are ignored.
        return cache[productId]?.get() ?: HostConfigManager(heyCenter, cloudConfigCtrl).apply {
            //每个productId对应一个HostConfigManager
            cache[productId] = WeakReference(this)
        }
    }


}
