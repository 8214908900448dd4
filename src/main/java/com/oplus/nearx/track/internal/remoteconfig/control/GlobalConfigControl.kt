/*
 * Connects the global track config key, made from id and isDebug, to the inherited control so that
 * one subscriber gets lists of GlobalConfigEntity. subscribeControl stores the handle that the
 * chain returns. release must follow it to call a() on that handle and drop it, after the base
 * release has run.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.a_2
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigKeys
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.utils.logger

internal class GlobalConfigControl(id: Long, isDebug: Boolean) :
    BaseControl<List<GlobalConfigEntity>>(RemoteConfigKeys.trackGlobalConfig(id, isDebug)) {

    private var subscription: a_2? = null

    override fun getEntityClass(): Class<*> = GlobalConfigEntity::class.java

    override fun release() {
        super.release()
        kotlin.runCatching {
            subscription?.a()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        // Failures reach only the log, as their message text; the subscriber lambda is not called
        // for them, so it sees only successful lists.
        subscription = control
            .C(productInfo.configCode)
            .b(emptyList<Nothing>())
            .d(GlobalConfigEntity::class.java)
            .m(Scheduler.f.b())
            .k(subscriber) { error ->
                logger.log(TAG, "subscribe error: ${error.message}")
            }
    }

    companion object {
        private const val TAG = "GlobalConfigControl"
    }

}
