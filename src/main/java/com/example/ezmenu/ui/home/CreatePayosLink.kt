/*
 * Asks the repository for a PayOS checkout link for one order. If a usable URL comes back, it
 * swaps the payment dialog for the waiting dialog; otherwise it shows a toast. The finally block
 * clears isCreatingPayosLink on every path.
 */
package com.example.ezmenu.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.Order

// =====================================================
// CREATE PAYOS LINK
// =====================================================
suspend fun createPayosLink(
    repository: DefaultDataRepository,
    targetOrder: Order,
    context: Context,
    showPaymentDialogForOrder: MutableState<Order?>,
    payosCheckoutUrl: MutableState<String>,
    showPayosWaitingDialogForOrder: MutableState<Order?>,
    isCreatingPayosLink: MutableState<Boolean>
) {
    try {
        val res = repository.createPayosLink(targetOrder.order_code)
        // A reported success with a null or empty checkoutUrl counts as a failure, so the waiting
        // dialog never opens without a URL.
        if (res.success && !res.checkoutUrl.isNullOrEmpty()) {
            showPaymentDialogForOrder.value = null
            payosCheckoutUrl.value = res.checkoutUrl
            showPayosWaitingDialogForOrder.value = targetOrder
        } else {
            Toast.makeText(context, res.message ?: "Lỗi tạo QR PayOS", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    } finally {
        isCreatingPayosLink.value = false
    }
}
