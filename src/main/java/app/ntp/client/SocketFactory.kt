package app.ntp.client

import java.net.DatagramSocket
import java.net.SocketException

/**
 * Set a different factory on socketFactory to control how the socket is built.
 */
interface SocketFactory {

    /**
     * Create a socket.
     *
     * @return the datagram socket.
     * @throws SocketException socket creation failed.
     */
    @Throws(SocketException::class)
    fun createSocket(): DatagramSocket
}
