package app.ntp.client

import java.net.DatagramSocket
import java.net.SocketException

/**
 * The default socket factory creates new sockets.
 */
class DefaultSocketFactory : SocketFactory {

    @Throws(SocketException::class)
    override fun createSocket(): DatagramSocket {
        // With no arguments, the socket binds to the wildcard address and a system-chosen local
        // port.
        return DatagramSocket()
    }
}
