/*
 * Implemented over preferences by LegacyTrackCommonDao and over a database by TrackCommonDaoImpl.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/** What all apps of the SDK share on this device. */
interface TrackCommonDao {
    fun insert(appIds: AppIds)

    fun queryAppIds(): List<Long>
}
