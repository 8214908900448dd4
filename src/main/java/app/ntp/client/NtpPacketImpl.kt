/*
 * Callers set mode, version and transmit time, send toDatagram, then read the reply's timestamps
 * from the same buffer. Timestamps are 64-bit big-endian values at offsets 24, 32 and 40.
 */
package app.ntp.client

import com.oplus.nearx.track.internal.common.ntp.TimeStamp
import java.net.DatagramPacket
import java.nio.ByteBuffer

/** An SNTP v3 packet of 48 bytes; its datagram wraps the same bytes, so fields set later are still sent. */
class NtpPacketImpl : NtpPacket {
    private val buffer = ByteArray(48)
    private val datagram by lazy { DatagramPacket(buffer, buffer.size) }

    override fun setMode(mode: Int) {
        // Keeps the top five bits and puts the mode in the low three; with version 3 and mode 3
        // the byte reads 0x1b.
        buffer[0] = (buffer[0].toInt() and 0xf8 or (mode and 0x7)).toByte()
    }

    override fun setVersion(version: Int) {
        buffer[0] = (buffer[0].toInt() and 0xc7 or ((version and 0x7) shl 3)).toByte()
    }

    override fun toDatagram(): DatagramPacket? = datagram

    override fun getOriginTimestamp(): TimeStamp? = stamp(24)

    override fun getReceiveTimestamp(): TimeStamp? = stamp(32)

    override fun getTransmitTimestamp(): TimeStamp? = stamp(40)

    override fun setTransmitTimestamp(timestamp: TimeStamp) {
        ByteBuffer.wrap(buffer).putLong(40, timestamp.ntpValue)
    }

    private fun stamp(offset: Int) = TimeStamp(ByteBuffer.wrap(buffer).getLong(offset))
}
