/*
 * Implements TrackEventDao over a database object. Counting goes through DatabaseUtils on the
 * table named by the class's annotation. The other calls go through the database's own methods,
 * with selections on _id and data_type.
 */
package trackdao

import android.database.DatabaseUtils
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEvent
import dbquery.QueryParam
import java.io.File
import tapdb.DatabaseAction

class TrackEventDaoImpl(private val appId: Long, private val database: TapDatabase, private val databaseFile: File) : TrackEventDao {
    override fun insertEvents(events: List<TrackEvent>): Int = database.c(events, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)

    /**
     * Counts the rows whose data_type equals dataType, passing it as a bound argument, and narrows
     * the Long count to Int.
     */
    override fun queryEventCount(dataType: Int, clazz: Class<out TrackEvent>): Int =
        DatabaseUtils.queryNumEntries(database.j().readableDatabase, table(clazz), "data_type=?", arrayOf(dataType.toString())).toInt()

    override fun searchTrackEvent(fromId: Long, count: Int, dataType: Int, clazz: Class<out TrackEvent>): List<TrackEvent>? =
        database.d(QueryParam("_id>=? AND data_type=?", arrayOf(fromId.toString(), dataType.toString()), "_id", count.toString()), clazz)

    override fun removeTrackEventList(events: List<TrackEvent>): Int {
        var removed = 0
        database.i(object : DatabaseAction {
            override fun execute(db: ITapDatabase): Boolean {
                // Grouping by runtime class issues one delete per table. For example, ids 3 and 5
                // of one class and id 7 of another give "_id IN (3,5)" and "_id IN (7)". An empty
                // list issues no delete, and the method returns 0.
                events.groupBy { it.javaClass }.forEach { (clazz, list) ->
                    removed += database.b("_id IN (${list.joinToString(",") { it._id.toString() }})", clazz)
                }
                return true
            }
        })
        return removed
    }

    /**
     * The class must carry app.db.Table; without it, the !! throws NullPointerException.
     */
    private fun table(clazz: Class<*>) = clazz.getAnnotation(app.db.Table::class.java)!!.tableName
}
