/*
 * Exercises the session screens. The tests cover starting at login with the notification
 * permission request, good and bad logins, and remember-me logging in again on a fresh launch.
 * They also cover logout, which ends both the server session and the background service, and the
 * order detail screen with its back navigation.
 */
package com.example.ezmenu

import android.Manifest
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.ezmenu.services.OrderPollingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 1, 2, 3 and 8: start, log in, remember me, log out, order details. */
class SessionTest : AppTest() {
    @Test
    fun startsAtLoginAndAsksForNotifications() {
        composeRule.onNodeWithText("Đăng nhập").assertIsDisplayed()
        // The activity asks for the notification permission as soon as it starts.
        val request = shadowOf(composeRule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in request.requestedPermissions)
    }

    @Test
    fun goodLoginListsOrdersAndKeepsStoreName() {
        // Item 1 twice at 50000 gives the 100000 total; the card shows the status as the server
        // sends it.
        val code = api.placeCustomerOrder("Khách A", "12 Lê Lợi", listOf(1 to 2))
        logInToHome()
        waitForText("$code - Khách A")
        composeRule.onNodeWithText("Tổng: 100000đ | CONFIRMING").assertIsDisplayed()
        assertEquals(api.storeName, prefs.getString("store_name", null))
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        logIn(password = "sai")
        waitForText("Sai tên đăng nhập hoặc mật khẩu")
        composeRule.onNodeWithText("Đăng nhập").assertIsDisplayed()
    }

    @Test
    fun rememberMeLogsInByItselfOnNextStart() {
        // onNode requires exactly one match, so the remember-me switch is the only toggleable node
        // on the login screen.
        composeRule.onNode(isToggleable()).performClick()
        logInToHome()
        assertEquals("admin", prefs.getString("saved_username", null))
        // Closes the first activity so that the new launch can only log in from the stored
        // credentials.
        composeRule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Nhân viên: admin (admin)")
        }
    }

    @Test
    fun logoutEndsSessionAndClearsSavedCredentials() {
        composeRule.onNode(isToggleable()).performClick()
        logInToHome()
        assertEquals(1, api.openSessions)
        composeRule.onNodeWithText("Đăng xuất").performClick()
        waitForText("Đăng nhập")
        // The default passed is true, so reading false shows the value was written.
        assertFalse(prefs.getBoolean("remember_login", true))
        assertEquals("", prefs.getString("saved_password", null))
        // Logout ends the server session opened at login.
        assertEquals(0, api.openSessions)
        // Logout also stops the polling service.
        assertEquals(OrderPollingService::class.java.name, shadowOf(composeRule.activity.application).nextStoppedService.component?.className)
    }

    @Test
    fun orderDetailsShowItemsAndTotalAndGoBack() {
        val code = api.placeCustomerOrder("Khách B", "5 Hàng Bài", listOf(1 to 2, 3 to 1))
        logInToHome()
        waitForText("$code - Khách B")
        composeRule.onNodeWithText("$code - Khách B").performClick()
        waitForText("x2 Phở bò")
        composeRule.onNodeWithText("Tên: Khách B").assertIsDisplayed()
        composeRule.onNodeWithText("Trạng thái: Chờ duyệt").assertIsDisplayed()
        composeRule.onNodeWithText("100000đ").assertIsDisplayed()
        composeRule.onNodeWithText("x1 Trà đá").assertIsDisplayed()
        // 100000 for Phở bò plus 5000 for Trà đá.
        composeRule.onNodeWithText("105000đ").assertIsDisplayed()
        composeRule.onNodeWithContentDescription("Back").performClick()
        waitForText("Đăng xuất")
    }
}
