/*
 * Chooses and lazily builds the DAO for the common data tables, AppConfig and AppIds. The database
 * name is fixed when the object is first loaded, while the context, database and DAO are built
 * only on first use. In multi-process mode the DAO works on a TapDatabase. Otherwise
 * LegacyTrackCommonDao gets only the context.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.Context
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.storage.db.common.dao.LegacyTrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.logger
import tapdb.DatabaseConfig

internal object TrackCommonDbManager {

    private val context: Context by lazy {
        AppContextHolder.getContext()
    }

    // Outside the main process, multi-process mode uses a database file per process
    private val dbName: String =
        if (!ProcessUtil.isMainProcess && AppContextHolder.isMultiProcessEnabled()) {
            "track_sqlite_common_${ProcessUtil.safeProcessName}"
        } else {
            "track_sqlite_common"
        }

    private val commonDatabase: TapDatabase by lazy {
        // Schema version 1 with AppConfig and AppIds as entities. The log records which thread
        // first touched commonDatabase.
        TapDatabase(context, DatabaseConfig(dbName, 1, arrayOf(AppConfig::class.java, AppIds::class.java))).apply {
            logger.log("TrackCommonDbManager", "tapDatabase create in threadId=${Thread.currentThread().id}")
        }
    }

    val commonDao: TrackCommonDao by lazy {
        // Read once on first access. In legacy mode commonDatabase is never built, because only
        // this branch touches it.
        if (AppContextHolder.isMultiProcessEnabled()) {
            TrackCommonDaoImpl(commonDatabase)
        } else {
            LegacyTrackCommonDao(context)
        }
    }

    /**
     * Returns the same lazily built instance as commonDao.
     */
    val dao get() = commonDao

}
