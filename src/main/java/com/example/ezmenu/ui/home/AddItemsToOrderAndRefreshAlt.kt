/*
 * Posts additional items to an order via the repository and then, only when the server accepts
 * them, starts a full data refresh. Outcomes are reported with long toasts. The loading flag is
 * reset directly on the failure and exception paths, while on success it is forwarded to
 * refreshData together with every other state holder.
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

/**
 * Most parameters are not read here and only pass through to refreshData, so their order of
 * arguments follows that call's named parameters.
 */
suspend fun addItemsToOrderAndRefreshAlt(
    repository: DefaultDataRepository,
    currentOrderCode: String,
    itemsToPost: List<Map<String, Any>>,
    context: Context,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    userRoleState: MutableState<String>,
    loggedInUsernameState: MutableState<String>,
    selectedTabState: MutableIntState,
    lastPoppedOrderCodeState: MutableState<String?>,
    showNewOrderPopupState: MutableState<Order?>,
    lastOrderCountState: MutableIntState,
    activeRingtoneState: MutableState<Ringtone?>,
    printedOrdersState: SnapshotStateMap<String, Int>,
    isFirstLoadCompleteState: MutableState<Boolean>,
    printerService: PrinterService,
    ordersListState: MutableState<List<Order>>,
    areasListState: MutableState<List<AreaInfo>>,
    menuListState: MutableState<List<MenuItem>>
) {
    try {
        // The call suspends until the repository answers with an object carrying success and
        // message for currentOrderCode.
        val res = repository.addItemsToOrder(currentOrderCode, itemsToPost)
        // A false success value skips the refresh entirely.
        if (res.success) {
            Toast.makeText(context, "✅ ĐÃ BỔ SUNG MÓN THÀNH CÔNG!", Toast.LENGTH_LONG).show()

            // Gọi trực tiếp hàm refreshData đã có
            refreshData(
                scope = scope,
                isLoadingState = isLoadingState,
                repository = repository,
                context = context,
                userRoleState = userRoleState,
                loggedInUsernameState = loggedInUsernameState,
                selectedTabState = selectedTabState,
                lastPoppedOrderCodeState = lastPoppedOrderCodeState,
                showNewOrderPopupState = showNewOrderPopupState,
                lastOrderCountState = lastOrderCountState,
                activeRingtoneState = activeRingtoneState,
                printedOrdersState = printedOrdersState,
                isFirstLoadCompleteState = isFirstLoadCompleteState,
                printerService = printerService,
                ordersListState = ordersListState,
                areasListState = areasListState,
                menuListState = menuListState
            )
        } else {
            // No refresh runs on a rejected request, so the loading flag is switched off here
            // after showing the server's message.
            Toast.makeText(context, "❌ Lỗi: ${res.message}", Toast.LENGTH_LONG).show()
            isLoadingState.value = false
        }
    } catch (e: Exception) {
        // Anything thrown by the request or directly by refreshData is caught here.
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        // The loading flag is cleared after the exception's localized message is shown.
        isLoadingState.value = false
    }
}
