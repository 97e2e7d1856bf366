package com.example.ezmenu.ui.home

import com.example.ezmenu.data.api.Order
import com.example.ezmenu.services.PrinterService

/**
 * Thin suspend wrapper; the printing work is left to PrinterService. printedOrdersState is not
 * updated here.
 */
suspend fun printOrder(printerService: PrinterService, matchingOrder: Order) {
    printerService.printOrder(matchingOrder)
}
