/*
 * Marks one order as completed through the repository, then reloads the home screen data. Most of
 * the parameters are screen state holders that this function never reads; it passes them unchanged
 * to refreshData, so the caller must supply the same state objects the screen displays. The status
 * change is awaited before the reload starts, so the reloaded order list can already show the new
 * status.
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

// =================================================================================================
// Logic hoàn thành đơn hàng.
//
// GIẢI THÍCH LOGIC:
// - Đặt trạng thái đơn thành "COMPLETED", sau đó refresh lại danh sách.
// =================================================================================================

suspend fun homeScreenOrderComplete(
    repository: DefaultDataRepository,
    orderCode: String,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    context: Context,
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
    // The return value of this call is not read, and there is no try block, so the reload runs
    // whenever the call returns and any exception goes up to the caller.
    repository.updateOrderStatus(orderCode, "COMPLETED")
    // Unlike the delete path, this reload passes isManualRefresh = true explicitly.
    refreshData(
        scope, isLoading, repository, context,
        userRole, loggedInUsername, selectedTab, lastPoppedOrderCode,
        showNewOrderPopup, lastOrderCount, activeRingtone,
        printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList,
        isManualRefresh = true
    )
}
