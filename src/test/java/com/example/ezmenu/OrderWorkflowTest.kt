/*
 * Tests order alerts and the order lifecycle through the UI. It covers the popup, ringtone and
 * notification for a new order, one notification intent per order, service requests found by the
 * screen's own refresh, the kitchen status chain, and completing or deleting orders, including one
 * the server refuses. Orders placed before login appear only on cards, because the first load
 * records them without a popup. Orders placed after login and followed by a refresh go through the
 * popup instead.
 */
package com.example.ezmenu

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.NotificationCompat
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.services.OrderPollingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Jobs 5, 6 and 7: new order alert and approval, kitchen flow, complete and delete. */
class OrderWorkflowTest : AppTest() {
    /**
     * Restricted to a node inside a dialog, because the order cards carry buttons with the same
     * label.
     */
    private fun approveInPopup() =
        composeRule.onNode(hasText("Duyệt đơn") and hasAnyAncestor(isDialog())).performClick()

    private fun postedTitles(): List<String?> {
        val manager = composeRule.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications.map { it.extras.getString(NotificationCompat.EXTRA_TITLE) }
    }

    @Test
    fun newCustomerOrderPopsUpWithRingtoneAndNotificationAndIsApprovedToProcessing() {
        // A default ringtone this host can play, at an audible volume.
        val context = composeRule.activity
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Registers a 60 000 ms media entry for the default ringtone URI, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ringtoneUri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        context.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer created, so the test can check that exactly one ringtone
        // player was made and whether it is playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        logInToHome()
        // Logging in also starts the background polling service.
        assertEquals(OrderPollingService::class.java.name, shadowOf(context.application).nextStartedService.component?.className)
        val code = api.placeCustomerOrder("Khách C", "7 Tràng Tiền", listOf(2 to 1))
        // The order was placed after the first load, so this refresh takes the popup path.
        composeRule.onNodeWithText("Làm mới").performClick()
        waitForText("🔔 Có đơn hàng mới!")
        // The notification title is a separate string from the popup heading, and it is checked
        // exactly.
        assertEquals(listOf("🔔 Có Đơn Hàng Mới!"), postedTitles())
        assertTrue(players.single().isPlaying)
        approveInPopup()
        waitForStatus(code, "PROCESSING")
        // The refresh after approving finds no waiting order and stops the ringtone.
        waitFor { !players.single().isPlaying }
    }

    @Test
    fun eachOrderNotificationOpensItsOwnOrder() {
        logInToHome()
        // Each order is placed and shown on screen before the next one, so each pops up on its own
        // refresh and posts its own notification.
        val codes = listOf("Khách V", "Khách W").map { name ->
            api.placeCustomerOrder(name, "3 Tràng Tiền", listOf(1 to 1)).also {
                composeRule.onNodeWithText("Làm mới").performClick()
                waitForText("Mã đơn: $it")
            }
        }
        val manager = composeRule.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reads the order_code extra of each notification's content intent; comparing sets ignores
        // the order in which they were posted.
        val opened = shadowOf(manager).allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("order_code") }
        assertEquals(codes.toSet(), opened.toSet())
    }

    @Test
    fun serviceRequestShowsUpByItselfAndIsApprovedToCompleted() {
        logInToHome()
        val code = api.placeServiceRequest("Khu vực: Tầng 1 - Bàn 2")
        // No tap: the screen's own periodic refresh finds it.
        waitForText("🔔 Khách gọi phục vụ!")
        approveInPopup()
        waitForStatus(code, "COMPLETED")
    }

    @Test
    fun kitchenFlowMovesOrderToDelivered() {
        val code = api.placeCustomerOrder("Khách D", "9 Hàng Gai", listOf(1 to 1))
        logInToHome()
        waitForText("$code - Khách D")
        // Present before the first load, so no popup: approved from its card.
        orderButton(code, "Duyệt đơn").performClick()
        // Each pair holds the button to tap and the status that must be reached before it; the
        // last tap leads to DELIVERED.
        for ((button, status) in listOf("Bắt đầu làm" to "PROCESSING", "Đã làm xong" to "PREPARING", "Đã giao món" to "PREPARED")) {
            waitForStatus(code, status)
            waitForText(button)
            orderButton(code, button).performClick()
        }
        waitForStatus(code, "DELIVERED")
    }

    @Test
    fun completeAndDeleteOrdersAndReportServerRefusal() {
        val toComplete = api.placeCustomerOrder("Khách E", "1 Lý Thái Tổ", listOf(1 to 1))
        val toDelete = api.placeCustomerOrder("Khách F", "2 Lý Thái Tổ", listOf(3 to 2))
        val gone = api.placeCustomerOrder("Khách G", "3 Lý Thái Tổ", listOf(4 to 1))
        logInToHome()
        waitForText("$gone - Khách G")

        orderButton(toComplete, "Hoàn tất").performClick()
        waitForStatus(toComplete, "COMPLETED")

        orderButton(toDelete, "Xóa").performClick()
        composeRule.onNodeWithText("Đồng ý xóa").performClick()
        // A deleted order is absent from the server.
        waitFor { api.order(toDelete) == null }

        // Deleted from another device after this screen loaded it.
        runBlocking { DefaultDataRepository().deleteOrder(gone) }
        orderButton(gone, "Hoàn tất").performClick()
        // The toast shows the server's refusal text.
        waitFor { ShadowToast.getTextOfLatestToast() == "Lỗi: Không tìm thấy đơn hàng" }
        // Tapping the card of the gone order did not bring it back.
        assertNull(api.order(gone))
    }
}
