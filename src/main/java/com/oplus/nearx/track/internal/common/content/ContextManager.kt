/*
 * Keeps one TrackApi per app id in a concurrent map and creates it on first request. Each newly
 * created app id is also inserted into the common database. Config fetches go through the same
 * per-id TrackApi, and the stored app ids are read back from that database.
 */
package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.logSafely
import java.util.concurrent.ConcurrentHashMap

object ContextManager {
    private val trackApis = ConcurrentHashMap<Long, TrackApi>()

    /**
     * Synchronized so that the check-then-create for an id runs once, avoiding duplicate TrackApi
     * instances and duplicate inserts.
     */
    @Synchronized
    fun getOrCreateTrackApi(appId: Long): TrackApi {
        if (trackApis[appId] == null) {
            val trackApi = TrackApi(appId)
            trackApis.putIfAbsent(appId, trackApi)
            // Remember the new app id in the common database
            logSafely { TrackCommonDbManager.dao.insert(AppIds(appId = appId)) }
        }
        return trackApis[appId]!!
    }

    fun getTrackApi(appId: Long): TrackApi {
        // Lock-free fast path, so only a miss takes the synchronized creation path.
        return trackApis[appId] ?: getOrCreateTrackApi(appId)
    }

    fun fetchTrackApiConfig(appId: Long, callback: (AppConfig) -> Unit) {
        getTrackApi(appId).fetchConfig {
            callback.invoke(it)
        }
    }

    fun getAppIds() = TrackCommonDbManager.dao.queryAppIds()
}
