/*
 * Prints one order as a receipt on a network printer over a raw TCP socket. It opens the socket,
 * reads the store name from shared preferences, and builds the whole receipt in a byte list by
 * mixing ESCCommand bytes with text encoded by service.toPrintBytes. Everything is then sent in
 * one write and the function returns true. Any exception along the way gives false, and the
 * finally block closes the stream and socket in both cases.
 */
package com.example.ezmenu.services

import android.content.Context
import com.example.ezmenu.data.api.Order
import java.io.OutputStream
import java.net.Socket

suspend fun printOrderViaLan(service: PrinterService, ipAddress: String, port: Int, order: Order): Boolean {
    var socket: Socket? = null
    var outputStream: OutputStream? = null
    try {
        // The Socket constructor connects right away, so an unreachable address throws here and
        // the function returns false with nothing printed.
        socket = Socket(ipAddress, port)
        outputStream = socket.outputStream

        val cmd = ESCCommand()
        val byteBuffer = mutableListOf<Byte>()

        byteBuffer.addAll(cmd.initPrinter().toList())
        val prefs = service.context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
        // getString is typed as nullable, so the elvis operator keeps a non-null fallback name.
        val storeName = prefs.getString("store_name", "EZmenu.one") ?: "EZmenu.one"
        
        byteBuffer.addAll(cmd.alignCenter().toList())
        byteBuffer.addAll(cmd.setBold(true).toList())
        byteBuffer.addAll(cmd.setTextSize(2).toList())
        byteBuffer.addAll(service.toPrintBytes("$storeName\n").toList())
        
        byteBuffer.addAll(cmd.setTextSize(1).toList())
        byteBuffer.addAll(service.toPrintBytes("HOA DON BAN HANG\n").toList())
        byteBuffer.addAll(cmd.setBold(false).toList())
        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())
        
        byteBuffer.addAll(cmd.alignLeft().toList())
        byteBuffer.addAll(service.toPrintBytes("Mã đơn: ${order.order_code}\n").toList())
        byteBuffer.addAll(service.toPrintBytes("Khách hàng: ${order.customer_name}\n").toList())
        byteBuffer.addAll(service.toPrintBytes("SĐT: ${order.customer_phone}\n").toList())
        // A null created_at prints the fallback text instead of the word null.
        val timeStr = order.created_at ?: "Vừa xong"
        byteBuffer.addAll(service.toPrintBytes("Thời gian: $timeStr\n").toList())
        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())

        // A null items list skips every item line, but the header and the total still print.
        order.items?.forEach { item ->
            val line = "${item.name} x${item.qty} \n"
            byteBuffer.addAll(service.toPrintBytes(line).toList())
            // The line total is multiplied before it is truncated. For example, qty 2 at
            // single_price 12500.5 prints 12500 as the unit price and 25001 as the line total.
            val price = "   Giá: ${item.single_price.toInt()}đ | Tổng: ${(item.qty * item.single_price).toInt()}đ\n"
            byteBuffer.addAll(service.toPrintBytes(price).toList())
        }

        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())
        byteBuffer.addAll(cmd.setBold(true).toList())
        byteBuffer.addAll(service.toPrintBytes("TỔNG CỘNG: ${order.total_price.toInt()}đ\n").toList())
        byteBuffer.addAll(cmd.setBold(false).toList())

        byteBuffer.addAll(service.toPrintBytes("\n\n\n").toList())
        byteBuffer.addAll(cmd.cutPaper().toList())

        // Bytes reach the printer only here, after the receipt is complete, so a failure while
        // building it sends nothing.
        outputStream.write(byteBuffer.toByteArray())
        outputStream.flush()
        return true
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    } finally {
        try {
            outputStream?.close()
            // Errors from close are swallowed, so they cannot replace the true or false result
            // already chosen.
            socket?.close()
        } catch (e: Exception) {}
    }
}
