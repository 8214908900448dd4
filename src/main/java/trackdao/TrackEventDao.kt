/*
 * Contract the track store uses for one app's events: insert, count, page by data type, and
 * delete. Every call either names or carries the event classes whose tables it touches.
 */
package trackdao

import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEvent

/** The stored events of one app; a class is a table. */
interface TrackEventDao {
    /** The count stored. */
    fun insertEvents(events: List<TrackEvent>): Int

    fun queryEventCount(dataType: Int, clazz: Class<out TrackEvent>): Int

    /** Up to [count] events of the data type from id [fromId] on, oldest first. */
    fun searchTrackEvent(fromId: Long, count: Int, dataType: Int, clazz: Class<out TrackEvent>): List<TrackEvent>?

    /** The count removed. */
    fun removeTrackEventList(events: List<TrackEvent>): Int
}
