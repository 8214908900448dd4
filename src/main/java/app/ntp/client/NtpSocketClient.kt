/*
 * Keeps one factory-made UDP socket: open creates it with the stored timeout and sets isConnected,
 * close releases it and clears both.
 */
package app.ntp.client

import java.net.DatagramSocket
import java.net.SocketException

abstract class NtpSocketClient {

    var socket: DatagramSocket? = null

    var isConnected: Boolean = false

    private var timeout: Int = 0

    var socketFactory: SocketFactory = defaultSocketFactory

    @Throws(SocketException::class)
    fun open() {
        socket = socketFactory.createSocket()
        // A setTimeout call after open takes effect only on the next open.
        socket!!.soTimeout = timeout
        isConnected = true
    }

    fun close() {
        socket?.close()

        socket = null
        isConnected = false
    }

    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    companion object {
        val defaultSocketFactory: SocketFactory = DefaultSocketFactory()
    }
}
