package com.example.ezmenu.ui.home

import com.example.ezmenu.data.DefaultDataRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Sets one order to PREPARED, then reloads the screen state. Every state holder is only passed on
 * to refreshData and is never read here.
 */
suspend fun setPreparedAndRefresh(repository: DefaultDataRepository, orderCode: String, scope: CoroutineScope, isLoading: androidx.compose.runtime.MutableState<Boolean>, context: android.content.Context, userRole: androidx.compose.runtime.MutableState<String>, loggedInUsername: androidx.compose.runtime.MutableState<String>, selectedTab: androidx.compose.runtime.MutableIntState, lastPoppedOrderCode: androidx.compose.runtime.MutableState<String?>, showNewOrderPopup: androidx.compose.runtime.MutableState<com.example.ezmenu.data.api.Order?>, lastOrderCount: androidx.compose.runtime.MutableIntState, activeRingtone: androidx.compose.runtime.MutableState<android.media.Ringtone?>, printedOrdersState: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Int>, isFirstLoadComplete: androidx.compose.runtime.MutableState<Boolean>, printerService: com.example.ezmenu.services.PrinterService, ordersList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.Order>>, areasList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.AreaInfo>>, menuList: androidx.compose.runtime.MutableState<List<com.example.ezmenu.data.api.MenuItem>>) {
    // This is awaited before the reload, so the fetched orders already show the new status. If it
    // throws, the reload never runs.
    repository.updateOrderStatus(orderCode, "PREPARED")
    // Uses the same argument order and trailing true as the other status setters.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
