package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.Context
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import tapdb.DatabaseConfig

/** The balance counts seen from a process that does not own the database: it opens the owner's file. */
class BalanceEventDaoContextImpl(appId: Long, context: Context) : BalanceEventDao by BalanceEventDaoImpl(
    appId, TapDatabase(context, DatabaseConfig("track_sqlite_$appId", 4, TrackDbManager.entityClasses))
)
