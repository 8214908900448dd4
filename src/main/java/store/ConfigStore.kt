/*
 * Holds one app's latest remote config as four volatile references that updaters replace whole.
 * Readers therefore see either the old or the new list or map, never a mix. Event rules are
 * indexed by type and id for lookup. The upload host is picked by the device's area code each time
 * it is read.
 */
package store

import com.heytap.nearx.cloudconfig.a_2
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.getTrackAreaCode

/** The latest remote config of one app. Rules are keyed "<group>_<id>"; hosts are those of the device's area. */
class ConfigStore {
    @Volatile
    private var areaHosts: List<a_2> = emptyList()
    @Volatile
    private var appConfig = AppConfigEntity()
    @Volatile
    private var eventRules: Map<String, EventRuleEntity> = emptyMap()
    @Volatile
    private var blackEventRules: Map<String, EventBlackEntity> = emptyMap()

    fun updateAreaHosts(hosts: List<a_2>) {
        areaHosts = hosts
    }

    fun updateAppConfig(config: AppConfigEntity) {
        appConfig = config
    }

    fun updateEventRules(rules: List<EventRuleEntity>) {
        // associateBy keeps the last rule for a repeated key. If two rules both have eventType A
        // and eventId B, both land on "A_B" and only the later one stays.
        eventRules = rules.associateBy { "${it.eventType}_${it.eventId}" }
    }

    fun updateBlackEventRules(rules: List<EventBlackEntity>) {
        blackEventRules = rules.associateBy { "${it.eventType}_${it.eventId}" }
    }

    fun getAppConfig() = appConfig

    fun getEventRules() = eventRules

    fun getBlackEventRules() = blackEventRules

    /** The business upload host of the device's area; "" when none. */
    fun getBizHost(): String = areaHost()?.bizHost ?: ""

    /** The technical upload host of the device's area; "" when none. */
    fun getTechHost(): String = areaHost()?.techHost ?: ""

    /**
     * The area code is read on every call, so a change of area takes effect without a new
     * updateAreaHosts. When no entry matches, this returns null.
     */
    private fun areaHost(): a_2? = getTrackAreaCode().value.let { code -> areaHosts.firstOrNull { it.areaCode == code } }
}
