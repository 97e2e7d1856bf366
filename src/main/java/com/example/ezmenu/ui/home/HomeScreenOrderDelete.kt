/*
 * The long parameter list is only forwarded to refreshData on the success path; on the failure
 * paths the function reads just context and isLoading. The loading flag is written only when
 * deletion does not succeed, because on success the flow continues into the reload instead.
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

// =================================================================================================
// File xử lý xóa hóa đơn.
//
// GIẢI THÍCH LOGIC:
// - Gọi API repository.deleteOrder().
// - Xóa thành công -> gọi refreshData() với giá trị mặc định của isManualRefresh.
// - Thất bại hoặc lỗi kết nối -> báo lỗi và tắt loading.
// =================================================================================================

suspend fun homeScreenOrderDelete(
    repository: DefaultDataRepository,
    orderCode: String,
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
        // The try block covers this call, the Toast and the whole refreshData call, so an
        // exception from any of them ends in the connection-error branch.
        val result = repository.deleteOrder(orderCode)
        // A result whose success flag is false never reaches the reload, so the displayed list
        // keeps the order.
        if (result.success) {
            Toast.makeText(context, "✅ Đã xóa hóa đơn thành công!", Toast.LENGTH_SHORT).show()
            // Gọi lại refresh để cập nhật danh sách
            refreshData(
                scope, isLoading, repository, context,
                userRole, loggedInUsername, selectedTab, lastPoppedOrderCode,
                showNewOrderPopup, lastOrderCount, activeRingtone,
                printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList
            )
        } else {
            // The server-supplied message is shown with the long duration so the reason stays
            // readable.
            Toast.makeText(context, "Lỗi: ${result.message}", Toast.LENGTH_LONG).show()
            // No refresh runs on this path, so the flag is cleared here directly.
            isLoading.value = false
        }
    } catch (e: Exception) {
        // Throwable.localizedMessage can be null, in which case the string template prints the
        // text "null".
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        // Both error branches leave isLoading false, matching the failed-result branch.
        isLoading.value = false
    }
}
