/*
 * Opens the tracking database for one appId and hands out the DAOs that read and write it.
 * Construction fixes dbName, builds the TapDatabase from the companion's entity classes, turns
 * write-ahead logging off and records the database file path, in that order. Both DAOs are built
 * lazily on first access. The isMainProcess flag captured at construction picks between
 * implementations that use database directly and ones that go through the application Context.
 */
package com.oplus.nearx.track.internal.storage.db

import logging.TrackLog
import tapdb.DatabaseConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoContextImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import trackdao.TrackEventDao
import trackdao.TrackEventDaoContextImpl
import trackdao.TrackEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil
import java.io.File

/**
 * One database per appId. Example: appId 1001 gives "track_sqlite_1001". The process name is added
 * only when isMainProcess is true but ProcessUtil.isMainProcess is false.
 */
class TrackDbManager(private val appId: Long) {
    /**
     * Read once from AppContextHolder when the object is built and used by both lazy DAOs, whereas
     * ProcessUtil.isMainProcess is read afresh each time it is logged or tested.
     */
    private val isMainProcess = AppContextHolder.isMainProcess()

    /**
     * Its first read happens inside init, so the name is fixed at construction. Example: appId 7
     * with safeProcessName push, isMainProcess true and ProcessUtil.isMainProcess false, gives
     * track_sqlite_push_7.
     */
    val dbName: String by lazy {
        TrackLog.debug(TAG, "dbName: ${ProcessUtil.isMainProcess}, $isMainProcess")
        if (ProcessUtil.isMainProcess || !isMainProcess) "track_sqlite_$appId" else "track_sqlite_${ProcessUtil.safeProcessName}_$appId"
    }

    val database: TapDatabase

    private val databaseFile: File

    init {
        // This must be assigned before either lazy DAO is first read, because the direct
        // implementations take it as an argument.
        database = TapDatabase(
            AppContextHolder.getContext(),
            DatabaseConfig(dbName, 4, entityClasses)
        )
        LogHelper.logger().debug(TAG, "tapDatabase create in threadId=${Thread.currentThread().id}")
        // Write-ahead logging is switched off on the object returned by j() right after the
        // database is built.
        database.j().setWriteAheadLoggingEnabled(false)
        // The path is resolved from the same dbName so that it names this database's file; only
        // the direct track DAO receives it.
        databaseFile = AppContextHolder.getContext().getDatabasePath(dbName)
    }

    /**
     * This and balanceDao are plain aliases, and each read returns the single lazily built
     * instance.
     */
    val trackDao: TrackEventDao
        get() = trackDataDao

    val balanceDao: BalanceEventDao
        get() = balanceDataDao

    /**
     * The branch uses isMainProcess captured at construction, not the ProcessUtil.isMainProcess value
     * that is logged. Outside that process the DAO goes through the context, though database is still
     * created in init.
     */
    val trackDataDao: TrackEventDao by lazy {
        LogHelper.logger().debug(TAG, "appId=$appId,  trackDataDao isMainProcess=${ProcessUtil.isMainProcess}")
        if (isMainProcess) {
            TrackEventDaoImpl(appId, database, databaseFile)
        } else {
            TrackEventDaoContextImpl(appId, AppContextHolder.getContext())
        }
    }

    /**
     * It branches on the captured isMainProcess flag like trackDataDao, but the direct
     * implementation gets no database file.
     */
    val balanceDataDao: BalanceEventDao by lazy {
        LogHelper.logger().debug(TAG, "appId=$appId, balanceDataDao isMainProcess=${ProcessUtil.isMainProcess}")
        if (isMainProcess) {
            BalanceEventDaoImpl(appId, database)
        } else {
            BalanceEventDaoContextImpl(appId, AppContextHolder.getContext())
        }
    }

    companion object {
        private const val TAG = "TrackDbManager"

        /**
         * Five track and three balance entity classes, passed to DatabaseConfig by every
         * TrackDbManager.
         */
        internal val entityClasses = arrayOf<Class<*>>(
            TrackEventAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventRealTime::class.java,
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            BalanceCompleteness::class.java,
            BalanceRealtimeCompleteness::class.java,
            BalanceHashCompleteness::class.java
        )
    }
}
