/*
 * Keeps the app ids as AppIds rows in a TapDatabase and reads them back as plain longs.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import dbquery.QueryParam

class TrackCommonDaoImpl(private val database: TapDatabase) : TrackCommonDao {
    override fun insert(appIds: AppIds) {
        if (database.d(QueryParam("app_id=?", arrayOf(appIds.appId.toString())), AppIds::class.java).isNullOrEmpty()) {
            database.c(listOf(appIds), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
        }
    }

    /**
     * A null result becomes an empty list.
     */
    override fun queryAppIds(): List<Long> = database.d(QueryParam(), AppIds::class.java).orEmpty().map { it.appId }
}
