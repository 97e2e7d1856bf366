package com.example.ezmenu.services

/**
 * Failure uses the long duration; success shows only a short confirmation.
 */
fun showPrintOrderUsbToast(service: PrinterService, success: Boolean) {
    if (success) {
        android.widget.Toast.makeText(service.context, "Đã gửi lệnh in USB!", android.widget.Toast.LENGTH_SHORT).show()
    } else {
        android.widget.Toast.makeText(service.context, "Lỗi in USB hoặc chưa được cấp quyền!", android.widget.Toast.LENGTH_LONG).show()
    }
}
