/*
 * Ties the shared cloud-config base control to the compass config key built from an app id and a
 * single flag, with AppConfigEntity as its only entity class. A caller subscribes with a callback,
 * and release runs the base release before dropping the stored subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.a_2
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigKeys
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.utils.LogHelper

internal class AppConfigControl(mAppId: Long, single: Boolean) :
    BaseControl<AppConfigEntity>(RemoteConfigKeys.compassConfig(mAppId, single)) {
    companion object {
        private const val TAG = "AppConfigControl"
    }

    override fun getEntityClass(): Class<*> = AppConfigEntity::class.java
    private var subscription: a_2? = null


    override fun release() {
        super.release()
        kotlin.runCatching {
            subscription?.a()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (AppConfigEntity) -> Unit) {
        // Each call overwrites the stored subscription field, so release only drops the most
        // recent one; subscription errors are only logged at debug level.
        subscription = control
            .C(productInfo.configCode)
            .b(AppConfigEntity())
            .c(AppConfigEntity::class.java)
            .m(Scheduler.f.b())
            .k(subscriber, { error ->
                LogHelper.getLogger().d(TAG, "subscribe error: ${error.message}")
            })
    }
}
