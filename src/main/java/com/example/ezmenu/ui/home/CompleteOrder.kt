/*
 * Marks one order as completed on the server and, if that succeeds, reloads the orders, areas and
 * menu through refreshData, passing along every piece of UI state the caller owns. Every failure
 * ends with a long toast and isLoading set to false, whether the request is rejected or an
 * exception is thrown.
 */
package com.example.ezmenu.ui.home

import android.content.Context
import android.media.Ringtone
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.AreaInfo
import com.example.ezmenu.data.api.MenuItem
import com.example.ezmenu.data.api.Order
import com.example.ezmenu.services.PrinterService
import kotlinx.coroutines.CoroutineScope

// =====================================================
// COMPLETE ORDER
// =====================================================
suspend fun completeOrder(
    repository: DefaultDataRepository,
    matchingOrder: Order,
    context: Context,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    userRole: MutableState<String>,
    loggedInUsername: MutableState<String>,
    selectedTab: MutableIntState,
    lastPoppedOrderCode: MutableState<String?>,
    showNewOrderPopup: MutableState<Order?>,
    lastOrderCount: MutableIntState,
    activeRingtone: MutableState<Ringtone?>,
    printedOrdersState: SnapshotStateMap<String, Int>,
    isFirstLoadComplete: MutableState<Boolean>,
    printerService: PrinterService,
    ordersList: MutableState<List<Order>>,
    areasList: MutableState<List<AreaInfo>>,
    menuList: MutableState<List<MenuItem>>
) {
    try {
        // The status is sent as the literal string COMPLETED for the order's order_code, and only
        // the result's success flag decides which branch runs.
        val res = repository.updateOrderStatus(matchingOrder.order_code, "COMPLETED")
        if (res.success) {
            Toast.makeText(context, "✅ Đã hoàn tất đơn & dọn bàn!", Toast.LENGTH_SHORT).show()
            // This function does not clear isLoading on success; it hands isLoading to refreshData
            // with the rest of the state. The argument order here differs from this function's
            // own: scope and isLoading come before repository.
            refreshData(
                scope, isLoading, repository, context, userRole, loggedInUsername,
                selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount,
                activeRingtone, printedOrdersState, isFirstLoadComplete,
                printerService, ordersList, areasList, menuList
            )
        } else {
            Toast.makeText(context, "Lỗi: ${res.message}", Toast.LENGTH_LONG).show()
            isLoading.value = false
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        isLoading.value = false
    }
}
