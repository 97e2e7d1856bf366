/*
 * Creates an order for a table through the repository and shows a Toast with the outcome. A
 * successful response hands the shared state holders to refreshData. A failed response or an
 * exception only shows the error text and sets isLoading to false. Most parameters, such as
 * userRole, ordersList and printerService, are not read here. They are only forwarded to
 * refreshData.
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
import com.example.ezmenu.data.api.TableInfo
import com.example.ezmenu.services.PrinterService

import kotlinx.coroutines.CoroutineScope

suspend fun submitOrderForTableAlt(
        repository: DefaultDataRepository,
        table: TableInfo,
        area: AreaInfo,
        itemsToPost: List<Map<String, Any>>,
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
        // The request sends table.id, table.table_number, area.area_name and itemsToPost. An
        // exception thrown here bypasses both Toasts in this block and goes to the catch.
        val res = repository.createOrderForTable(table.id, table.table_number, area.area_name, itemsToPost)
        if (res.success) {
            Toast.makeText(context, "✅ ĐÃ TẠO ĐƠN & GỬI BẾP THÀNH CÔNG!", Toast.LENGTH_LONG).show()
            // isLoading stays as it was in this branch. It is passed on to refreshData together
            // with the lists and popup state.
            refreshData(
                scope, isLoading, repository, context, userRole, loggedInUsername,
                selectedTab, lastPoppedOrderCode, showNewOrderPopup, lastOrderCount, activeRingtone,
                printedOrdersState, isFirstLoadComplete, printerService, ordersList, areasList, menuList
            )
        } else {
            Toast.makeText(context, "❌ Lỗi: ${res.message}", Toast.LENGTH_LONG).show()
            // The error Toast uses res.message. isLoading is set to false so a rejected order does
            // not leave it true.
            isLoading.value = false
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        // This also covers exceptions thrown by refreshData, since that call is inside the same
        // try.
        isLoading.value = false
    }
}
