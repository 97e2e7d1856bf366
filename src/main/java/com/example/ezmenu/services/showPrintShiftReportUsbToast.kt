/*
 * Reports the USB shift-report result with a short toast on success and a long error toast
 * otherwise.
 */
package com.example.ezmenu.services

import android.widget.Toast

fun showPrintShiftReportUsbToast(service: PrinterService, success: Boolean) {
    if (success) {
        Toast.makeText(service.context, "Đã gửi lệnh in báo cáo USB!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(service.context, "Lỗi in USB hoặc chưa được cấp quyền!", Toast.LENGTH_LONG).show()
    }
}
