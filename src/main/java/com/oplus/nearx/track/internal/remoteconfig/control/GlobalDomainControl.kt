/*
 * Links the domain remote config key, built from id and isDebug, to the inherited control and
 * passes lists of the cloudconfig a_2 type to one subscriber. Unlike the other controls, it starts
 * the chain with v(b_2, configCode, 1) followed by a(), and it keeps the returned handle for
 * release.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.a_2
import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigKeys
import com.oplus.nearx.track.internal.utils.logger

internal class GlobalDomainControl(id: Long, isDebug: Boolean) :
    BaseControl<List<a_2>>(RemoteConfigKeys.domainConfig(id, isDebug)) {

    /**
     * Fully qualified because the cloudconfig a_2 imported above, used as the list element type,
     * has the same simple name as this observable a_2.
     */
    private var subscription: com.heytap.nearx.cloudconfig.observable.a_2? = null

    override fun getEntityClass(): Class<*> = a_2::class.java

    override fun release() {
        super.release()
        kotlin.runCatching {
            subscription?.a()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (List<a_2>) -> Unit) {
        subscription = control
            .v(b_2::class.java, productInfo.configCode, 1)
            .a()
            .m(Scheduler.f.b())
            .k(subscriber) { error ->
                logger.log(TAG, "subscribe error: ${error.message}")
            }
    }

    companion object {
        private const val TAG = "GlobalDomainControl"
    }

}
