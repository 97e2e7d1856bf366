/*
 * Base class for the app tests. Each test launches MainActivity through a Compose rule under
 * Robolectric, after a chained rule resets the shared API server and printer and writes the
 * printer settings into the app's preferences. The server and the printer are created once per
 * test process and reused, so their state is cleared for each test rather than rebuilt. The
 * helpers poll the UI or the server while idling the main looper. Most tests start by logging in
 * and then waiting for the load to finish.
 */
package com.example.ezmenu

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.ezmenu.stubs.ApiServerStandIn
import com.example.ezmenu.stubs.LanPrinterStandIn
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One API stand-in and one printer stand-in for the whole run; the app's API setting points at it. */
object StandIns {
    /**
     * Lazy, so the system property is set on the first use of api, which the chain's before step
     * makes happen ahead of the activity launch.
     */
    val api by lazy { ApiServerStandIn().also { System.setProperty("ezmenu.api.url", it.baseUrl) } }
    val printer by lazy { LanPrinterStandIn() }
}

/**
 * MainActivity started as a user starts it, against fresh stand-ins, with the printer settings
 * pointed at the printer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val api get() = StandIns.api
    val printer get() = StandIns.printer
    val prefs: SharedPreferences
        get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)

    val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            api.reset()
            printer.receipts.clear()
            // commit writes synchronously, so the values are stored before the activity is
            // launched.
            prefs.edit().putString("printer_ip", "127.0.0.1").putString("printer_port", "${printer.port}").commit()
        }
    }).around(composeRule)

    /** Waits for a condition, running what the app posted to the main thread meanwhile. */
    fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        // Without idling the main looper, work the app posts there would never run while the test
        // thread waits; the wait fails after 10 s.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitForText(text: String, substring: Boolean = false) =
        waitFor { composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** A button on the card of the order with this code. */
    fun orderButton(code: String, label: String) =
        composeRule.onNode(hasText(label) and hasAnyAncestor(hasText(code, substring = true)))

    /**
     * Reads the order on the server side, so the check passes on the server's status whatever the
     * screen shows; a deleted order never matches.
     */
    fun waitForStatus(code: String, status: String) = waitFor { api.order(code)?.status == status }

    fun logIn(username: String = "admin", password: String = "123456") {
        composeRule.onNodeWithText("Tên đăng nhập").performTextInput(username)
        composeRule.onNodeWithText("Mật khẩu").performTextInput(password)
        composeRule.onNodeWithText("Đăng nhập").performClick()
    }

    /** Logs in and waits until Home has finished its first load. */
    fun logInToHome() {
        logIn()
        waitForText("Đăng xuất")
        waitForLoad()
    }

    /**
     * Loading counts as finished when no indeterminate progress bar is left on screen.
     */
    fun waitForLoad() =
        waitFor { composeRule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
}
