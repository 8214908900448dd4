/*
 * Turns cloud-config GSLB entries into preference flags. GslbLogicCache hands out one GslbLogic
 * per product. Binding it subscribes once to the list of force-local hosts and writes each host's
 * flag into the HTTP-DNS core's shared preferences.
 */
package com.heytap.okhttp.extension.gslbconfig

import api.HttpDnsListener
import com.heytap.httpdns.HttpDnsCore
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/** A host the GSLB config sends to the local resolver (or back to HTTP-DNS). */
data class GslbEntity(val host: String = "", val forceLocalDns: Boolean = false)

/** The GSLB settings in cloud config. */
interface GslbConfigService {
    fun forceLocalDnsHosts(): Observable<List<GslbEntity>>
}

/** Applies a product's GSLB config: the hosts forced to the local resolver ("gslb_force_local_dns_<host>"). */
class GslbLogic {
    @Volatile
    private var bound = false

    fun bindCloudConfig(cloudConfigCtrl: CloudConfigCtrl, center: HeyCenter) {
        synchronized(this) {
            // Only the first bind subscribes; later calls return at once, even with a different
            // controller.
            if (bound) return
            bound = true
        }
        cloudConfigCtrl.create(GslbConfigService::class.java).forceLocalDnsHosts().subscribe { hosts ->
            val preferences = (center.getComponent(HttpDnsListener::class.java) as? HttpDnsCore)?.deviceResource?.spConfig
            // Nothing is written when the center has no HttpDnsCore. Hosts absent from the list
            // keep their old flags, and a host listed twice ends with the later value.
            preferences?.edit()?.apply {
                hosts.forEach { putBoolean("gslb_force_local_dns_${it.host}", it.forceLocalDns) }
            }?.apply()
        }
    }
}

internal object GslbLogicCache {
    private val cache = ConcurrentHashMap<String, WeakReference<GslbLogic>>()

    @Synchronized
    fun getOrCreateLogic(productId: String): GslbLogic {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        // The logic is held only weakly: once nothing else keeps it, a new, unbound one is made,
        // which must be bound again.
        cache[productId]?.get()?.let { return it }
        return GslbLogic().also { cache[productId] = WeakReference(it) }
    }
}
