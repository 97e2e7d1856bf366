/*
 * STAND-IN for the LAN receipt printer (a device, not to be had here): a raw TCP listener on
 * 127.0.0.1, like a printer's port 9100, that keeps the bytes of each connection as one receipt.
 */
package com.example.ezmenu.stubs

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class LanPrinterStandIn {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** The bytes of each connection, in the order they were received. */
    val receipts = CopyOnWriteArrayList<ByteArray>()

    val port: Int get() = socket.localPort

    init {
        thread(isDaemon = true, name = "lan-printer-stand-in") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                // A receipt is recorded only once the sender closes its connection, since
                // readBytes waits for the end of the stream; a real printer prints bytes as they
                // arrive.
                client.use { receipts.add(it.getInputStream().readBytes()) }
            }
        }
    }

    fun stop() = socket.close()
}
