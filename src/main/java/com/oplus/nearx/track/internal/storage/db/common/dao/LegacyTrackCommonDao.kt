/*
 * Keeps the app ids as a string set in the private "track_common" preferences file.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/** The shared values in the SDK's preferences, for a single process. */
class LegacyTrackCommonDao(context: Context) : TrackCommonDao {
    private val prefs = context.getSharedPreferences("track_common", Context.MODE_PRIVATE)

    @Synchronized
    override fun insert(appIds: AppIds) {
        // Reading, adding and writing back run under the lock, so two inserts in this process keep
        // both ids; a duplicate leaves the set unchanged.
        prefs.edit().putStringSet("app_ids", prefs.getStringSet("app_ids", emptySet())!! + appIds.appId.toString()).apply()
    }

    override fun queryAppIds(): List<Long> = prefs.getStringSet("app_ids", emptySet())!!.map { it.toLong() }
}
