/*
 * Marks one order as delivered through the repository, then reloads the home screen state by
 * passing every holder it received on to refreshData.
 */
package com.example.ezmenu.ui.home

import android.content.Context
import android.media.Ringtone
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.AreaInfo
import com.example.ezmenu.data.api.MenuItem
import com.example.ezmenu.data.api.Order
import com.example.ezmenu.services.PrinterService
import kotlinx.coroutines.CoroutineScope

/**
 * Only order.order_code is read from the Order; every other parameter is just forwarded.
 */
suspend fun setDeliveredAndRefresh(repository: DefaultDataRepository, order: Order, scope: CoroutineScope, isLoading: MutableState<Boolean>, context: Context, userRole: MutableState<String>, loggedInUsername: MutableState<String>, selectedTab: MutableIntState, lastPoppedOrderCode: MutableState<String?>, showNewOrderPopup: MutableState<Order?>, lastOrderCount: MutableIntState, activeRingtone: MutableState<Ringtone?>, printedOrdersState: SnapshotStateMap<String, Int>, isFirstLoadComplete: MutableState<Boolean>, printerService: PrinterService, ordersList: MutableState<List<Order>>, areasList: MutableState<List<AreaInfo>>, menuList: MutableState<List<MenuItem>>) {
    // Awaited before the refresh; if it throws, the exception propagates and no refresh is
    // requested.
    repository.updateOrderStatus(order.order_code, "DELIVERED")
    // Arguments are reordered for refreshData, which takes scope first and repository third, and
    // ends with a fixed true.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
