package trackdao

import android.content.Context
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import tapdb.DatabaseConfig

/** The stored events seen from a process that does not own the database: it opens the owner's file. */
class TrackEventDaoContextImpl(appId: Long, context: Context) : TrackEventDao by TrackEventDaoImpl(
    appId,
    TapDatabase(context, DatabaseConfig("track_sqlite_$appId", 4, TrackDbManager.entityClasses)),
    context.getDatabasePath("track_sqlite_$appId")
)
