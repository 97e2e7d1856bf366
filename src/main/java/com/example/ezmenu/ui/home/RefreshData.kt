/*
 * Loads the session, orders, areas and menu from the repository inside one coroutine and writes
 * each successful result into the Compose states the caller passes in, so the Home screen redraws
 * from them. Two states carry memory from one call to the next. lastPoppedOrderCodeState holds the
 * code of the last waiting order seen, and printedOrdersState maps each PROCESSING order code to
 * the item count last handled. isFirstLoadCompleteState gates both the alerts and the printing, so
 * no popup or print can happen before one call has completed.
 */
package com.example.ezmenu.ui.home

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.AreaInfo
import com.example.ezmenu.data.api.MenuItem
import com.example.ezmenu.data.api.Order
import com.example.ezmenu.services.FCMNotificationService
import com.example.ezmenu.services.PrinterService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads the session, orders, areas and menu into the Home screen's states in the given scope and
 * ends the loading state. After the first load, a new CONFIRMING order pops up with the ringtone
 * and a notification, and each approved (PROCESSING) order is printed once, again only when items
 * were added. The first load only records what is already there.
 */
fun refreshData(
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    repository: DefaultDataRepository,
    context: Context,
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
    menuListState: MutableState<List<MenuItem>>,
    isManualRefresh: Boolean = false
) {
    // Returns at once, because the work runs in scope; a caller cannot rely on the states being
    // updated when this function returns.
    scope.launch {
        // Only a manual refresh shows the loading state, but every refresh clears it in finally.
        if (isManualRefresh) isLoadingState.value = true
        try {
            // The calls run one after another, so an exception in any of them skips the rest,
            // including setting the first-load flag.
            val session = repository.checkSession()
            if (session.success) {
                loggedInUsernameState.value = session.username ?: ""
                userRoleState.value = session.role ?: ""
            }

            val ordersRes = repository.getOrders()
            if (ordersRes.success) {
                val orders = ordersRes.orders ?: emptyList()
                ordersListState.value = orders
                lastOrderCountState.intValue = orders.size

                // Takes the first CONFIRMING order in the list as the server sends it, and
                // compares the status without regard to case.
                val newestConfirming = orders.firstOrNull { it.status.uppercase() == "CONFIRMING" }
                // The ringtone keeps playing across refreshes until no order is waiting.
                if (newestConfirming == null) {
                    activeRingtoneState.value?.stop()
                    activeRingtoneState.value = null
                } else if (!isFirstLoadCompleteState.value) {
                    lastPoppedOrderCodeState.value = newestConfirming.order_code
                } else if (newestConfirming.order_code != lastPoppedOrderCodeState.value) {
                    lastPoppedOrderCodeState.value = newestConfirming.order_code
                    showNewOrderPopupState.value = newestConfirming
                    selectedTabState.intValue = 0
                    // Does not start a second ringtone while the one from an earlier popup is
                    // still playing.
                    if (activeRingtoneState.value?.isPlaying != true) {
                        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                        activeRingtoneState.value = RingtoneManager.getRingtone(context, uri)?.also { it.play() }
                    }
                    FCMNotificationService(context).showOrderNotification(
                        newestConfirming.order_code, newestConfirming.customer_name, newestConfirming.total_price
                    )
                }

                for (order in orders.filter { it.status.uppercase() == "PROCESSING" }) {
                    val itemCount = order.items?.size ?: 0
                    val printedCount = printedOrdersState[order.order_code]
                    // Example: an order printed with 1 item is stored as 1. A refresh that sees 2
                    // items prints again and stores 2, and a later refresh that still sees 2
                    // prints nothing. A count that drops never prints and leaves the higher count
                    // stored.
                    if (printedCount == null || itemCount > printedCount) {
                        printedOrdersState[order.order_code] = itemCount
                        // On the first load the counts are recorded without printing, so orders
                        // already in progress are not printed at start.
                        if (isFirstLoadCompleteState.value) {
                            // Printing runs in its own coroutine, so the refresh goes on to areas
                            // and menu without waiting for it.
                            scope.launch { printOrder(printerService, order) }
                        }
                    }
                }
            }

            val areasRes = repository.getAreasAndTables()
            if (areasRes.success) areasListState.value = areasRes.areas ?: emptyList()

            val menuRes = repository.getMenu()
            // Uses menu first, and items only when menu is null.
            if (menuRes.success) menuListState.value = menuRes.menu ?: menuRes.items ?: emptyList()

            // Set even when the session or orders call reported no success; only an exception
            // leaves it false.
            isFirstLoadCompleteState.value = true
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed background refresh only prints a stack trace; only a manual refresh shows a
            // toast.
            if (isManualRefresh) {
                Toast.makeText(context, "Lỗi kết nối: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        } finally {
            isLoadingState.value = false
        }
    }
}
