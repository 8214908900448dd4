/*
 * Applies the remote event rules, keyed by "group_id", to tracked events. isRealtimeEvent only
 * reads a rule to tell whether an event uploads in real time. filterEventRules fetches the rule
 * map for the appId and passes it to applyRuleFilter. applyRuleFilter keeps events whose rule
 * exists and whose trackType is enabled, copying the rule's switch, track type, upload type, data
 * type and, for non-realtime uploads, network type onto each kept bean. Events without a rule are
 * removed from the caller's list, while the list returned is a separate list of the kept beans.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TrackTypeHelper

internal object EventRuleFilter {

    /**
     * An empty group or id, an empty rule map, or no rule for the key all give false; only an
     * uploadType exactly equal to REALTIME gives true.
     */
    fun isRealtimeEvent(appId: Long, eventGroup: String, eventId: String): Boolean {
        if (eventGroup.isEmpty() || eventId.isEmpty()) {
            return false
        }
        var isRealtimeEvent = false
        val eventRuleMap = TrackApi.getInstance(appId).getRemoteConfigManager().getEventRules()
        if (!eventRuleMap.isNullOrEmpty()) {
            eventRuleMap["${eventGroup}_${eventId}"]?.run {
                if ((uploadType == UploadType.REALTIME.value)) {
                    isRealtimeEvent = true
                }
            }
        }
        return isRealtimeEvent
    }

    @Suppress("NAME_SHADOWING")
    fun filterEventRules(trackBeanList: MutableList<TrackBean>, appId: Long): MutableList<TrackBean>? {
        LogHelper.getLogger().debug(
            "DataFilterList",
            "appId=[$appId] EventFilter: filter event rule start"
        )
        val eventRuleMap =
            TrackApi.getInstance(appId).getRemoteConfigManager().getEventRules()
        return applyRuleFilter(appId, trackBeanList, eventRuleMap)
    }
    /**
     * 1、当trackTypeList为空时，不上报事件
     * 2、事件白名单中，只过滤保留不需要删除项
     * 3、只有在 trackTypeList中的，才认为是需要的上报事件
     */
    private fun applyRuleFilter(
        appId: Long, list: MutableList<TrackBean>?,
        filterMap: Map<String, EventRuleEntity>
    ): MutableList<TrackBean>? {
        list?.also {
            // With no rules at all, every event passes unchanged and no rule fields are written
            // onto the beans.
            if (filterMap.isEmpty()) {
                return it
            }

            val filterList = mutableListOf<TrackBean>()
            // refresh runs before the flags are read, and the enabled track types come from those
            // flags; an empty result blocks every event.
            TrackTypeHelper.refresh()
            val trackTypeList = TrackTypeHelper.let { helper -> helper.getTrackTypeList(helper.getTrackTypeFlags()) }
            if (trackTypeList.isEmpty()) {
                LogHelper.getLogger().debug(
                    "DataFilterList",
                    "appId=[$appId] EventFilter: filterEventInternal() trackTypeList is empty"
                )
                LogHelper.getLogger().info(
                    "TrackRecord",
                    "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[${it.firstOrNull()}]"
                )
                // Returns a new empty list, so nothing goes on, while the caller's list is left as
                // it was.
                return filterList
            }
            synchronized(it) {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    val eventConfig = filterMap["${bean.event_group}_${bean.event_id}"]
                    // A bean whose key has no rule is removed from the caller's list; if that
                    // empties the list, the now-empty list is returned at once instead of
                    // filterList.
                    if (eventConfig == null) {
                        LogHelper.getLogger().debug(
                            "DataFilterList",
                            "appId=[$appId] EventFilter: EventRule is open, [eventGroup=${bean.event_group}]_[eventId=${bean.event_id}] " +
                                    "is not in the EventRule range,can't upload"
                        )
                        LogHelper.getLogger().info(
                            "TrackRecord",
                            "appId=[$appId], result=[success:false, msg:\"event is not on the whitelist\"], data=[${bean}]"
                        )
                        iterator.remove()
                        if (it.isEmpty()) return it
                    }

                    // A bean is kept only when its rule's trackType is in the enabled list; one
                    // whose type is disabled is logged but stays in the caller's list and is not
                    // added to filterList.
                    if (trackTypeList.contains(eventConfig?.trackType)) {
                        eventConfig?.run {
                            // Rule fields overwrite the bean's own values. A rule with uploadType
                            // REALTIME leaves event_net_type as the bean already had it, while any
                            // other upload type gets WIFI or all-net from acceptNetType.
                            bean.head_switch = this.headSwitch
                            bean.track_type = this.trackType
                            bean.upload_type = this.uploadType
                            bean.data_type = eventConfig.dataType
                            // 实时上报，不采用网络判断
                            if (this.uploadType != UploadType.REALTIME.value) {
                                bean.event_net_type =
                                        when (acceptNetType) {
                                            // Any acceptNetType other than exactly "WIFI" means all networks.
                                            "WIFI" -> EventNetType.NET_TYPE_WIFI
                                            else -> EventNetType.NET_TYPE_ALL_NET// 默认全网
                                        }
                            }
                            filterList.add(bean)
                            LogHelper.getLogger().debug(
                                "DataFilterList",
                                "appId=[$appId] EventFilter: filterEventInternal, eventGroup=[${bean.event_group}], " +
                                        "eventId=[${bean.event_id}], eventNetType=[${bean.event_net_type}], trackType=[${bean.track_type}]"
                            )
                        }
                    } else {

                        LogHelper.getLogger().debug(
                            "DataFilterList",
                            "appId=[$appId] EventFilter: filterEventInternal, eventGroup=[${bean.event_group}], " +
                                    "eventId=[${bean.event_id}], eventNetType=[${bean.event_net_type}], trackType=[${bean.track_type}], " +
                                    "but trackTypeList=$trackTypeList not contains trackType=[${eventConfig?.trackType}]"
                        )
                        LogHelper.getLogger().info(
                            "TrackRecord",
                            "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$bean]"
                        )
                    }
                }
                LogHelper.getLogger().debug(
                    "DataFilterList",
                    "appId=[$appId] EventFilter: filterEventInternal() filterList size : ${filterList.size}"
                )
                // The result holds only beans that passed both checks, in input order.
                return filterList
            }

        }
        // Reached only when list is null, so null is returned.
        return list
    }
}
