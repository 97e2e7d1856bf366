/*
 * Thin suspend wrapper that hands the shift report figures straight to
 * PrinterService.printShiftReport in the same order.
 */
package com.example.ezmenu.ui.home

import com.example.ezmenu.services.PrinterService

// =================================================================================================
// Logic in báo cáo ca (Shift Report).
// =================================================================================================

suspend fun homeScreenPrintShiftReport(
    printerService: PrinterService,
    time: String,
    staff: String,
    count: Int,
    cash: Int,
    bank: Int,
    total: Int
) {
    // Total is taken from the caller as given; nothing here checks it against cash plus bank.
    printerService.printShiftReport(time, staff, count, cash, bank, total)
}
