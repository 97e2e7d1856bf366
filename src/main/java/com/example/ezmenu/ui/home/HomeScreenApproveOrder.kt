/*
 * Moves a popup order to its next status, then clears the approval flag and the popup and reloads
 * data, whether or not the update worked. The new status goes to the repository's
 * updateOrderStatus under the order's order_code. Most of the parameters are never read here and
 * are only passed on to refreshData.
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

suspend fun homeScreenApproveOrder(isPopupServiceRequest: Boolean, repository: DefaultDataRepository, popupOrder: Order, isApprovingOrder: MutableState<Boolean>, showNewOrderPopup: MutableState<Order?>, scope: CoroutineScope, isLoading: MutableState<Boolean>, context: Context, userRole: MutableState<String>, loggedInUsername: MutableState<String>, selectedTab: MutableIntState, lastPoppedOrderCode: MutableState<String?>, lastOrderCount: MutableIntState, activeRingtone: MutableState<Ringtone?>, printedOrdersState: SnapshotStateMap<String, Int>, isFirstLoadComplete: MutableState<Boolean>, printerService: PrinterService, ordersList: MutableState<List<Order>>, areasList: MutableState<List<AreaInfo>>, menuList: MutableState<List<MenuItem>>) {
    try {
        // A service request is finished in one step as COMPLETED, while an order is only accepted
        // into PROCESSING.
        val targetStatus = if (isPopupServiceRequest) "COMPLETED" else "PROCESSING"
        repository.updateOrderStatus(popupOrder.order_code, targetStatus)
    } catch (e: Exception) {
        // A failed status update is not rethrown; the user is told it failed.
        e.printStackTrace()
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    } finally {
        // These run in finally, so a failed request still closes the popup and releases the
        // approving flag instead of leaving them stuck.
        isApprovingOrder.value = false
        showNewOrderPopup.value = null
        refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
    }
}
