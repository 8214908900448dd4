package app.ntp.client

import com.oplus.nearx.track.internal.common.ntp.TimeStamp

import java.net.DatagramPacket

/**
 * An NTP message, used both for the request and to receive the reply, through toDatagram.
 */
interface NtpPacket {

    /**
     * Sets the NTP version number.
     */
    fun setVersion(version: Int)

    /**
     * Converts this object to a UDP datagram.
     *
     * @return UDP datagram representation
     */
    fun toDatagram(): DatagramPacket?

    /**
     * Gets the packet transmit time
     * @return the packet transmit time
     */
    fun getTransmitTimestamp(): TimeStamp?

    /**
     * Sets the packet transmit time
     * @param timestamp The packet transmit time
     */
    fun setTransmitTimestamp(timestamp: TimeStamp)

    /**
     * Gets the packet receive time
     * @return The packet receive time
     */
    fun getReceiveTimestamp(): TimeStamp?

    /**
     * Gets the packet originate time
     * @return The packet originate time
     */
    fun getOriginTimestamp(): TimeStamp?
    fun setMode(mode: Int)
}
