/*
 * Works out the offset lazily; computeNow forces it during construction.
 */
package app.ntp.client

/** A server's reply and the local time it came back: the clock offset per SNTP (RFC 4330). */
class NtpResult(val packet: NtpPacket, val returnTime: Long, computeNow: Boolean) {
    /** Server time minus local time, in milliseconds. */
    val offset: Long by lazy {
        // Example: origin 1000, receive 1600, transmit 1610, return 1020 give (600 + 590) / 2 =
        // 595.
        val origin = packet.getOriginTimestamp()!!.time
        val receive = packet.getReceiveTimestamp()!!.time
        val transmit = packet.getTransmitTimestamp()!!.time
        ((receive - origin) + (transmit - returnTime)) / 2
    }

    init {
        if (computeNow) offset
    }
}
