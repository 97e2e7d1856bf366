/*
 * Sends a batch of extra items for an existing order through the repository and reports the
 * outcome with a long toast. A successful response leads straight into refreshData, which receives
 * every UI state holder passed in here, so callers must supply the full set even though only the
 * context and loading flag are used directly. Failed responses and thrown exceptions both clear
 * the loading flag here. On success the flag is left unchanged and handed to refreshData with the
 * rest.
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
 * Gửi danh sách món thêm mới lên server và refresh UI.
 */
suspend fun addItemsToOrderAndRefresh(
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
        // Each map in itemsToPost is forwarded unchanged under currentOrderCode, and the call
        // suspends until the repository returns a result exposing success and message.
        val res = repository.addItemsToOrder(currentOrderCode, itemsToPost)
        // Only the success flag picks the branch; the message is read only on the failure path.
        if (res.success) {
            // The confirmation toast is shown before the refresh is started.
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
            // The repository's message follows the error prefix as is, and the loading flag is
            // cleared because no refresh follows on this path.
            Toast.makeText(context, "❌ Lỗi: ${res.message}", Toast.LENGTH_LONG).show()
            isLoadingState.value = false
        }
    } catch (e: Exception) {
        // Exceptions thrown by the repository call or thrown directly from refreshData, since both
        // sit inside the try, land here.
        Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        // The loading flag is cleared after the connection-error toast shows the exception's
        // localized message.
        isLoadingState.value = false
    }
}
