/*
 * Forwards debug messages to the track SDK's shared logger.
 */
package logging

import com.oplus.nearx.track.internal.utils.logger

/** The track SDK's logger, as the storage layer names it. */
object TrackLog {
    fun debug(tag: String, msg: String) = logger.debug(tag, msg)
}
