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
// Cập nhật trạng thái đơn hàng.
//
// GIẢI THÍCH LOGIC:
// - Thay đổi trạng thái đơn hàng qua repository.
// - Sau đó gọi lại refreshData(isManualRefresh = true) để tải lại dữ liệu lên màn hình.
// =================================================================================================

suspend fun homeScreenOrderStatusUpdate(
    repository: DefaultDataRepository,
    orderCode: String,
    newStatus: String,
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
    // 1. Dùng repository để cập nhật trạng thái
    repository.updateOrderStatus(orderCode, newStatus)

    // 2. Cập nhật xong, GỌI LẠI REFRESH DATA NGAY LẬP TỨC
    // (Sau khi thay đổi trạng thái, phải load lại dữ liệu đơn)
    refreshData(
        scope, isLoading, repository, context,
        // Truyền tham số đầy đủ
        userRole, loggedInUsername, selectedTab, lastPoppedOrderCode,
        showNewOrderPopup, lastOrderCount, activeRingtone,
        printedOrdersState, isFirstLoadComplete, printerService,
        // Truyền tham số update dữ liệu
        ordersList, areasList, menuList,
        isManualRefresh = true
    )
}
