package com.example.ezmenu.ui.home

import com.example.ezmenu.data.api.Order

/**
 * Only forwards to the printer service. printedOrdersState is not updated here.
 */
suspend fun printOrder(printerService: com.example.ezmenu.services.PrinterService, order: Order) {
    printerService.printOrder(order)
}
