/*
 * Sets an order's status to PREPARING through the repository, then reloads the home screen state
 * by passing every holder it received on to refreshData.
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
 * Identical in shape to setPreparedAndRefresh, differing only in the status string it sends.
 */
suspend fun setPreparingAndRefresh(repository: DefaultDataRepository, orderCode: String, scope: CoroutineScope, isLoading: MutableState<Boolean>, context: Context, userRole: MutableState<String>, loggedInUsername: MutableState<String>, selectedTab: MutableIntState, lastPoppedOrderCode: MutableState<String?>, showNewOrderPopup: MutableState<Order?>, lastOrderCount: MutableIntState, activeRingtone: MutableState<Ringtone?>, printedOrdersState: SnapshotStateMap<String, Int>, isFirstLoadComplete: MutableState<Boolean>, printerService: PrinterService, ordersList: MutableState<List<Order>>, areasList: MutableState<List<AreaInfo>>, menuList: MutableState<List<MenuItem>>) {
    // Completes before the refresh begins; a thrown exception skips the refresh and reaches the
    // caller.
    repository.updateOrderStatus(orderCode, "PREPARING")
    // scope is moved ahead of the repository here because refreshData expects that order; the last
    // argument is a fixed true.
    refreshData(scope, isLoading, repository, context, userRole, loggedInUsername, selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone, printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList, true)
}
