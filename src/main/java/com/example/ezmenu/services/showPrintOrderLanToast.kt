package com.example.ezmenu.services

/**
 * Failure shows ip:port so a wrong printer address can be spotted.
 */
fun showPrintOrderLanToast(service: PrinterService, success: Boolean, ip: String, port: Int) {
    if (success) {
        android.widget.Toast.makeText(service.context, "Đã gửi lệnh in LAN/Wifi!", android.widget.Toast.LENGTH_SHORT).show()
    } else {
        android.widget.Toast.makeText(service.context, "Lỗi kết nối máy in LAN/Wifi ($ip:$port)", android.widget.Toast.LENGTH_LONG).show()
    }
}
