/*
 * Sets an order's status to PREPARED through the repository, then reloads the home screen state by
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
 * Takes the order code as a plain String; the remaining parameters are only forwarded.
 */
suspend fun setPreparedAndRefresh(repository: DefaultDataRepository, orderCode: String, scope: CoroutineScope, isLoading: MutableState<Boolean>, context: Context, userRole: MutableState<String>, loggedInUsername: MutableState<String>, selectedTab: MutableIntState, lastPoppedOrderCode: MutableState<String?>, showNewOrderPopup: MutableState<Order?>, lastOrderCount: MutableIntState, activeRingtone: MutableState<Ringtone?>, printedOrdersState: SnapshotStateMap<String, Int>, isFirstLoadComplete: MutableState<Boolean>, printerService: PrinterService, ordersList: MutableState<List<Order>>, areasList: MutableState<List<AreaInfo>>, menuList: MutableState<List<MenuItem>>) {
    // The status is the literal PREPARED; this call finishes before refreshData starts, and if it
    // throws, nothing is refreshed.
    repository.updateOrderStatus(orderCode, "PREPARED")
    // Same argument order as the delivered and preparing variants, ending with the fixed true.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
