package com.example.ezmenu.ui.home

import com.example.ezmenu.data.DefaultDataRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Sets one order to PREPARING, then reloads. The state holders are only forwarded to refreshData.
 */
suspend fun setPreparingAndRefresh(repository: DefaultDataRepository, orderCode: String, scope: CoroutineScope, isLoading: androidx.compose.runtime.MutableState<Boolean>, context: android.content.Context, userRole: androidx.compose.runtime.MutableState<String>, loggedInUsername: androidx.compose.runtime.MutableState<String>, selectedTab: androidx.compose.runtime.MutableIntState, lastPoppedOrderCode: androidx.compose.runtime.MutableState<String?>, showNewOrderPopup: androidx.compose.runtime.MutableState<com.example.ezmenu.data.api.Order?>, lastOrderCount: androidx.compose.runtime.MutableIntState, activeRingtone: androidx.compose.runtime.MutableState<android.media.Ringtone?>, printedOrdersState: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Int>, isFirstLoadComplete: androidx.compose.runtime.MutableState<Boolean>, printerService: com.example.ezmenu.services.PrinterService, ordersList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.Order>>, areasList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.AreaInfo>>, menuList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.MenuItem>>) {
    // This must complete before refreshData so the fetched orders include the change. An exception
    // here ends the function without a reload.
    repository.updateOrderStatus(orderCode, "PREPARING")
    // Uses the same refreshData call and trailing true as the other status setters.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
