package app.ntp.client

import com.oplus.nearx.track.internal.common.ntp.TimeStamp

import java.io.IOException
import java.net.InetAddress

/**
 * This class represents an NTP client.
 */
class NtpClient : NtpSocketClient() {

    var version = 3

    /**
     * Sends NTP request to the given host and processes the response.
     *
     * @param inetAddress host's `InetAddress`.
     * @param port NTP service port number
     * @return NTP information about the host.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun requestOnPort(inetAddress: InetAddress, port: Int): NtpResult {
        // The socket opens on the first request and stays open for later requests until close().
        if (!isConnected) {
            open()
        }

        val requestPacket: NtpPacket = NtpPacketImpl()
        // Mode 3 is the NTP client mode.
        requestPacket.setMode(3)
        requestPacket.setVersion(version)
        val datagramPacketSend = requestPacket.toDatagram()

        datagramPacketSend?.address = inetAddress
        datagramPacketSend?.port = port

        val response: NtpPacket = NtpPacketImpl()
        val datagramPacketReceive = response.toDatagram()

        val transmitTimeStamp = TimeStamp.getCurrentTime()
        requestPacket.setTransmitTimestamp(transmitTimeStamp)

        socket!!.send(datagramPacketSend)

        // This blocks until a reply arrives. A timeout of 0 waits forever; otherwise
        // SocketTimeoutException, which is an IOException, is thrown.
        socket!!.receive(datagramPacketReceive)


        // The local wall-clock time is taken after the reply arrives.
        val rcvTime = System.currentTimeMillis()
        return NtpResult(response, rcvTime, false)
    }

    /**
     * Sends NTP request to the given host and processes the response.
     *
     * @param host hosts's `InetAddress`.
     * @return NTP information about the host.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(IOException::class)
    fun request(host: InetAddress): NtpResult {
        // 123 is the standard NTP port.
        return requestOnPort(host, 123)
    }
}
