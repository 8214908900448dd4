/*
 * Supplies event times corrected by an SNTP offset. getTime first runs sync under the object's
 * lock and then reads the volatile offset, so a caller waits for any request in progress. sync
 * asks only when the setting names a server other than the last one asked: a blank setting keeps
 * the current offset, and a failed request leaves it null.
 */
package com.oplus.nearx.track.internal.common.ntp

import android.provider.Settings
import app.ntp.client.NtpClient
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.utils.logger
import java.net.InetAddress

/**
 * Event and post times: the local clock plus the offset of the SNTP server that the global setting
 * "ntp_server" names ("host[:port]"); the server is asked once, waiting "ntp_timeout" ms at most.
 */
object NtpHelper {
    const val TIME_TYPE_LOCAL = 1
    const val TIME_TYPE_NTP = 2

    @Volatile
    private var offset: Long? = null
    /**
     * Set before asking, so a server that failed is not asked again until the setting changes.
     */
    private var askedServer: String? = null

    /** Calls back at once, on the caller's thread, with the time and whether it is the server's. */
    fun getTime(callback: (time: Long, timeType: Int) -> Unit) {
        sync()
        val known = offset
        // With an offset of -250 the time is the local clock minus 250 ms, typed TIME_TYPE_NTP.
        callback(System.currentTimeMillis() + (known ?: 0L), if (known == null) TIME_TYPE_LOCAL else TIME_TYPE_NTP)
    }

    @Synchronized
    private fun sync() {
        val resolver = AppContextHolder.getContext().contentResolver
        val server = Settings.Global.getString(resolver, "ntp_server")
        if (server.isNullOrBlank() || server == askedServer) return
        askedServer = server
        offset = null
        val client = NtpClient()
        client.setTimeout(Settings.Global.getInt(resolver, "ntp_timeout", 5000))
        try {
            // A value with no colon uses port 123; a port that is not a number throws inside the
            // try, and the local clock is used.
            val result = client.requestOnPort(InetAddress.getByName(server.substringBefore(':')), server.substringAfter(':', "123").toInt())
            offset = result.offset
            logger.info("NtpHelper", "server=[$server] offset=[${result.offset}]")
        } catch (e: Exception) {
            logger.warn("NtpHelper", "server=[$server] gave no time, the local clock is used: $e")
        } finally {
            client.close()
        }
    }
}
