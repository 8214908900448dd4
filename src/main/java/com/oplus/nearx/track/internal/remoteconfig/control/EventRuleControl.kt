/*
 * Ties the event-rule remote config key, derived from id and isDebug, to the inherited control and
 * feeds lists of EventRuleEntity to a single subscriber. The handle returned by subscribeControl
 * is kept in subscription until release, which first runs the base release and then calls a() on
 * the handle.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.observable.a_2
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigKeys
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.logger

internal class EventRuleControl(id: Long, isDebug: Boolean) :
    BaseControl<List<EventRuleEntity>>(RemoteConfigKeys.eventRuleConfig(id, isDebug)) {

    private var subscription: a_2? = null

    override fun getEntityClass(): Class<*> = EventRuleEntity::class.java

    override fun release() {
        super.release()
        // runCatching keeps a throw from a() from escaping release; if a() throws, subscription
        // stays set, since the null assignment comes after it.
        kotlin.runCatching {
            subscription?.a()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (List<EventRuleEntity>) -> Unit) {
        subscription = control
            .C(productInfo.configCode)
            .b(emptyList<Nothing>())
            .d(EventRuleEntity::class.java)
            .m(Scheduler.f.b())
            .k(subscriber) { error ->
                logger.log(TAG, "subscribe error: ${error.message}")
            }
    }

    companion object {
        private const val TAG = "EventRuleControl"
    }

}
