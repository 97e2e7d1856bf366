/*
 * Prints an end-of-shift revenue summary on a network printer over a raw TCP socket. It follows
 * the same steps as the order receipt: connect, build the receipt in memory from ESCCommand bytes
 * and text from service.toPrintBytes, send it in one write, then close. The figures are printed
 * exactly as passed in. Nothing here derives total from cash and bank.
 */
package com.example.ezmenu.services

import android.content.Context
import java.io.OutputStream
import java.net.Socket

suspend fun printShiftReportViaLan(service: PrinterService, ipAddress: String, port: Int, time: String?, staff: String?, count: Int, cash: Int, bank: Int, total: Int): Boolean {
    var socket: Socket? = null
    var outputStream: OutputStream? = null
    try {
        // Connecting happens in the constructor, so a failure jumps to the catch and ends with
        // false.
        socket = Socket(ipAddress, port)
        outputStream = socket.outputStream

        val cmd = ESCCommand()
        val byteBuffer = mutableListOf<Byte>()

        val prefs = service.context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
        val storeName = prefs.getString("store_name", "EZmenu.one") ?: "EZmenu.one"

        byteBuffer.addAll(cmd.initPrinter().toList())

        byteBuffer.addAll(cmd.alignCenter().toList())
        byteBuffer.addAll(cmd.setBold(true).toList())
        byteBuffer.addAll(cmd.setTextSize(2).toList())
        byteBuffer.addAll(service.toPrintBytes("$storeName\n").toList())

        byteBuffer.addAll(cmd.setTextSize(1).toList())
        byteBuffer.addAll(service.toPrintBytes("BIÊN LAI CHỐT CA DOANH THU\n").toList())
        byteBuffer.addAll(cmd.setBold(false).toList())
        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())

        byteBuffer.addAll(cmd.alignLeft().toList())
        // Nullable time and staff go through string templates, so a null value prints as the
        // literal word null.
        byteBuffer.addAll(service.toPrintBytes("Thời gian: $time\n").toList())
        byteBuffer.addAll(service.toPrintBytes("Nhân viên: $staff\n").toList())
        byteBuffer.addAll(service.toPrintBytes("Tổng hoá đơn: $count\n").toList())
        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())

        byteBuffer.addAll(service.toPrintBytes("Doanh thu Tiền mặt: ${cash}đ\n").toList())
        byteBuffer.addAll(service.toPrintBytes("Doanh thu Chuyển khoản: ${bank}đ\n").toList())
        byteBuffer.addAll(service.toPrintBytes("--------------------------------\n").toList())

        byteBuffer.addAll(cmd.setBold(true).toList())
        byteBuffer.addAll(service.toPrintBytes("TỔNG DOANH THU: ${total}đ\n").toList())
        byteBuffer.addAll(cmd.setBold(false).toList())

        byteBuffer.addAll(service.toPrintBytes("\n\n\n").toList())
        byteBuffer.addAll(cmd.cutPaper().toList())

        // Bytes are written only once the receipt is fully built, so an exception before this line
        // sends nothing.
        outputStream.write(byteBuffer.toByteArray())
        outputStream.flush()
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            outputStream?.close()
            socket?.close()
        } catch (e: Exception) {}
    }
    // This line is reached only after the catch, because the success path returns inside the try.
    // By then the finally block has already closed the socket.
    return false
}
