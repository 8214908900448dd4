/*
 * Drops or trims tracked events using the remote event blacklist of one appId. filterBlackList
 * reads the blacklist map from that app's remote config manager and hands it to applyBlackList.
 * applyBlackList walks the list under a lock on the list, looks each event up by its "group_id"
 * key and asks shouldRemove whether to drop it. shouldRemove may instead call removeBlackKeys,
 * which strips the listed keys from the event's event_info JSON and keeps the event. The caller's
 * list is edited in place and then returned.
 */
package com.oplus.nearx.track.internal.record

import android.text.TextUtils
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import org.json.JSONException
import org.json.JSONObject

internal object EventBlackListFilter {

    @Suppress("NAME_SHADOWING")
    fun filterBlackList(trackBeanList: MutableList<TrackBean>, appId: Long): MutableList<TrackBean> {
        LogHelper.getLogger().debug(
            "DataFilterBlackList",
            "appId=[$appId] EventFilter: filter Black event rule start"
        )
        val blackListMap = TrackApi.getInstance(appId).getRemoteConfigManager().getEventBlacklist()
        applyBlackList(appId, trackBeanList, blackListMap)
        // This is the same instance that was passed in, with removals and key stripping already
        // applied.
        return trackBeanList
    }

    private fun applyBlackList(appId: Long, list: MutableList<TrackBean>?, filterMap: Map<String, EventBlackEntity>) {
        list?.also {
            // Removal goes through the iterator, so this loop's own deletions are allowed; the
            // lock keeps out other code that synchronizes on the same list.
            synchronized(it) {
                // 当前网络
                val curNetType = PhoneMsgUtil.getNetType()
                val iter = it.iterator()
                while (iter.hasNext()) {
                    val request = iter.next()
                    // An event group "a" with event id "b" looks up "a_b"; events with no entry
                    // are left alone.
                    val entity = filterMap["${request.event_group}_${request.event_id}"]
                    entity?.run {
                        if (shouldRemove(appId, entity, curNetType, request)) {
                            iter.remove()
                            LogHelper.getLogger().debug(
                                "DataFilterBlackList",
                                "appId=[$appId] EventFilter: blackList is open , [eventType=${request.event_group}]_[eventId=${request.event_id}] is in the whiteList range,can't upload"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回true表示整个事件需要移除：
     * 1、operationBlackList有效且包含当前网络：有blackKey则去除这些key后保留事件，否则移除事件
     * 2、operationBlackList有效但不包含当前网络：保留事件
     * 3、operationBlackList为空：有blackKey则去除这些key后保留事件，否则移除事件
     */
    private fun shouldRemove(
        appId: Long,
        entity: EventBlackEntity, curNetType: String, request: TrackBean
    ): Boolean {
        var shouldRemove = false
        try {
            val blackKeys = entity.blackKey.trim()
            // A blank or "[]" blackKey counts as no keys, so matching rules then remove the whole
            // event.
            val hasBlackKeys = blackKeys.isNotEmpty() && !TextUtils.equals(blackKeys, "[]")
            val operationBlackList = entity.operationBlackList
            if (!operationBlackList.isNullOrEmpty() && !TextUtils.equals(operationBlackList.trim(), "[]")) {
                LogHelper.getLogger().debug(
                    "DataFilterBlackList",
                    "appId=[$appId] EventFilter: is contains operation = [${operationBlackList.contains(curNetType)}]"
                )
                // contains tests for a substring of the raw text, so a list "[X,Y]" matches net
                // type "X"; an empty net type counts as not listed, and the event is kept.
                if (!curNetType.isNullOrEmpty() && operationBlackList.contains(curNetType)) {
                    // 有黑名单key需要移除
                    if (hasBlackKeys) {
                        removeBlackKeys(blackKeys, request)
                        return shouldRemove
                    }
                } else {
                    return shouldRemove
                }
            } else if (hasBlackKeys) {
                // 有黑名单key需要移除
                removeBlackKeys(blackKeys, request)
                return shouldRemove
            }
            // Reached only when the rules apply but there are no keys to strip.
            shouldRemove = true
        } catch (e: JSONException) {
            LogHelper.getLogger().error(
                "DataFilterBlackList", "appId=[$appId] EventFilter: " +
                        "generate cacheEventRuleMap error=[${LogHelper.getStackTraceString(e)}]"
            )
        }
        return shouldRemove
    }

    private fun removeBlackKeys(blackKeys: String, request: TrackBean) {
        var tempBlackKeys = blackKeys
        if (tempBlackKeys.startsWith("[") && tempBlackKeys.endsWith("]")) {
            // Turns "[a,b]" into "a,b", which split then yields as the keys "a" and "b".
            tempBlackKeys = tempBlackKeys.trim().substring(1, tempBlackKeys.length - 1)
        }
        if (tempBlackKeys.isNotEmpty()) {
            tempBlackKeys.split(",").forEach {
                try {
                    // event_info is parsed again for each key and rewritten only when that key
                    // exists; a failure on one key is swallowed and the next key is still tried.
                    val jsonObj = JSONObject(request.event_info)
                    if (jsonObj.has(it)) {
                        jsonObj.remove(it)
                        request.event_info = jsonObj.toString()
                    }
                } catch (e: Exception) {
                    // no op
                }
            }

        }
    }

}
