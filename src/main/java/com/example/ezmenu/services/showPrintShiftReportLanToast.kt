/*
 * Shows a short toast when a shift report was sent over LAN, or a long one naming ip:port on
 * failure.
 */
package com.example.ezmenu.services

import android.widget.Toast

fun showPrintShiftReportLanToast(service: PrinterService, success: Boolean, ip: String, port: Int) {
    if (success) {
        Toast.makeText(service.context, "Đã gửi lệnh in báo cáo LAN/Wifi!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(service.context, "Lỗi kết nối máy in LAN/Wifi ($ip:$port)", Toast.LENGTH_LONG).show()
    }
}
