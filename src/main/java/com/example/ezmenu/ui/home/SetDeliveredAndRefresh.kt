package com.example.ezmenu.ui.home

import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.Order
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the whole order instead of its code, but only order_code is used.
 */
suspend fun setDeliveredAndRefresh(repository: DefaultDataRepository, order: Order, scope: CoroutineScope, isLoading: androidx.compose.runtime.MutableState<Boolean>, context: android.content.Context, userRole: androidx.compose.runtime.MutableState<String>, loggedInUsername: androidx.compose.runtime.MutableState<String>, selectedTab: androidx.compose.runtime.MutableIntState, lastPoppedOrderCode: androidx.compose.runtime.MutableState<String?>, showNewOrderPopup: androidx.compose.runtime.MutableState<com.example.ezmenu.data.api.Order?>, lastOrderCount: androidx.compose.runtime.MutableIntState, activeRingtone: androidx.compose.runtime.MutableState<android.media.Ringtone?>, printedOrdersState: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Int>, isFirstLoadComplete: androidx.compose.runtime.MutableState<Boolean>, printerService: com.example.ezmenu.services.PrinterService, ordersList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.Order>>, areasList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.AreaInfo>>, menuList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.MenuItem>>) {
    // This write finishes before the reload, so the refreshed list shows the order as DELIVERED. A
    // failure here propagates and skips the reload.
    repository.updateOrderStatus(order.order_code, "DELIVERED")
    // This refreshData call is the same as in the other status setters, including the trailing
    // true.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
