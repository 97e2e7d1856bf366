/*
 * Covers payment, receipts, the shift report, printer settings and the printer's text encoding.
 * printer.receipts holds the bytes the printer received. holds compares them against the same
 * encoding PrinterService uses, so the expected lines are written as plain text. The PayOS wait is
 * driven by advancing the main looper's clock by hand. Every test starts with the LAN printer
 * settings from the base class.
 */
package com.example.ezmenu

import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.services.PrinterService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 11, 12, 13 and 14: payment, receipts, shift report and settings. */
class PaymentPrintingTest : AppTest() {
    /**
     * Lazy, because the activity exists only after the rule has launched it; it is used only for
     * its encoding.
     */
    private val encoder by lazy { PrinterService(composeRule.activity) }

    /** Whether a receipt holds this text as the printer gets it. */
    private fun ByteArray.holds(text: String): Boolean {
        val wanted = encoder.toPrintBytes(text)
        // Slides the encoded text over the receipt, trying each start from 0 to size minus its
        // length. Example: a 10-byte receipt and a 4-byte line try starts 0 to 6. A line longer
        // than the receipt gives an empty range and false.
        return (0..size - wanted.size).any { start -> wanted.indices.all { this[start + it] == wanted[it] } }
    }

    /**
     * Matches part of the latest toast, so messages with extra text around it still pass.
     */
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.contains(text) == true }

    @Test
    fun cashPaymentMarksOrderPaidInCash() {
        val code = api.placeCustomerOrder("Khách K", "8 Hàng Bạc", listOf(2 to 1))
        logInToHome()
        orderButton(code, "Thanh toán").performClick()
        composeRule.onNodeWithText("Tiền mặt").performClick()
        waitForStatus(code, "PAID")
        assertEquals("CASH", api.order(code)!!.payment_method)
    }

    @Test
    fun payosWaitsForPaymentThenCloses() {
        val code = api.placeCustomerOrder("Khách L", "9 Hàng Bạc", listOf(1 to 1))
        logInToHome()
        orderButton(code, "Thanh toán").performClick()
        composeRule.onNodeWithText("PayOS").performClick()
        // The link shown is the server's checkout path for this order code.
        waitForText("Quét mã hoặc mở link: ${api.baseUrl}payos/checkout/$code")
        // The dialog polls every 3 s of the main looper's clock.
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Each round moves the clock 3 s so that a poll fires, sleeps so the network reply can
        // arrive off the main thread, then idles to run it. After two unpaid polls the dialog is
        // still open.
        repeat(2) {
            mainLooper.idleFor(Duration.ofSeconds(3))
            Thread.sleep(300)
            mainLooper.idle()
        }
        composeRule.onNodeWithText("Chờ thanh toán PayOS").assertExists()

        api.markPaid(code)
        // Keeps advancing the clock in 500 ms steps until a poll sees the payment and shows the
        // paid toast.
        waitFor {
            mainLooper.idleFor(Duration.ofMillis(500))
            ShadowToast.getTextOfLatestToast()?.toString() == "✅ Đã thanh toán $code"
        }
        composeRule.onNodeWithText("Chờ thanh toán PayOS").assertDoesNotExist()
    }

    @Test
    fun receiptPrintedByHandReachesLanPrinter() {
        val code = api.placeCustomerOrder("Khách M", "10 Hàng Bạc", listOf(1 to 2, 3 to 1))
        logInToHome()
        orderButton(code, "In hóa đơn").performClick()
        waitFor { printer.receipts.size == 1 }
        val receipt = printer.receipts[0]
        // Two Phở bò at 50000 make 100000, and one Trà đá at 5000 brings the order to 105000.
        for (line in listOf("${api.storeName}\n", "Mã đơn: $code\n", "Phở bò x2 \n", "   Giá: 50000đ | Tổng: 100000đ\n", "Trà đá x1 \n", "TỔNG CỘNG: 105000đ\n")) {
            assertTrue(line, receipt.holds(line))
        }
    }

    @Test
    fun approvedOrderPrintsOnceAndAgainWhenItemsAreAdded() {
        val code = api.placeCustomerOrder("Khách N", "Khu vực: Tầng 1 - Bàn 3", listOf(1 to 1))
        logInToHome()
        // Placed before login, the order was only recorded as waiting; approving it makes it
        // PROCESSING, and the next refresh prints it once.
        orderButton(code, "Duyệt đơn").performClick()
        waitFor { printer.receipts.size == 1 }

        composeRule.onNodeWithText("Sơ đồ bàn").performClick()
        waitForText("Bàn 3")
        composeRule.onNodeWithText("Bàn 3").performClick()
        composeRule.onNode(hasText("+") and hasAnySibling(hasText("Bún chả"))).performClick()
        // Adding an item raises the order's item count, so the following refresh prints a second
        // receipt.
        composeRule.onNodeWithText("Gửi bếp (1)").performClick()
        waitFor { printer.receipts.size == 2 }
        assertTrue(printer.receipts[1].holds("Bún chả x1 \n"))

        // The item count is the same as when it was last printed, so this refresh prints nothing
        // more.
        composeRule.onNodeWithText("Làm mới").performClick()
        waitForLoad()
        assertEquals(2, printer.receipts.size)
    }

    @Test
    fun shiftReportSumsCashAndBankOfFinishedOrders() {
        val cash = api.placeCustomerOrder("Khách O", "1 Hàng Đào", listOf(1 to 1))
        val bank = api.placeCustomerOrder("Khách P", "2 Hàng Đào", listOf(2 to 1))
        val completed = api.placeCustomerOrder("Khách Q", "3 Hàng Đào", listOf(4 to 1))
        api.placeCustomerOrder("Khách R", "4 Hàng Đào", listOf(3 to 1))
        logInToHome()
        // These changes go through a separate repository session, outside the screen.
        runBlocking {
            DefaultDataRepository().updateOrderStatus(cash, "PAID", "CASH")
            DefaultDataRepository().updateOrderStatus(completed, "COMPLETED")
        }
        api.markPaid(bank)
        composeRule.onNodeWithText("Làm mới").performClick()
        waitForLoad()
        composeRule.onNodeWithText("Chốt ca").performClick()
        waitFor { printer.receipts.size == 1 }
        val report = printer.receipts[0]
        // Three finished orders count, and the fourth, still waiting, does not. Cash is 75000: the
        // CASH order's 50000 plus 25000 from the COMPLETED order. The order marked paid on the
        // server gives 45000 by transfer, and 75000 + 45000 = 120000.
        for (line in listOf("Nhân viên: admin\n", "Tổng hoá đơn: 3\n", "Doanh thu Tiền mặt: 75000đ\n", "Doanh thu Chuyển khoản: 45000đ\n", "TỔNG DOANH THU: 120000đ\n")) {
            assertTrue(line, report.holds(line))
        }
    }

    @Test
    fun settingsSavedInTabAreWhatPrintingUses() {
        // A port that cannot work, so a receipt arrives only if the value saved in the tab is
        // used.
        prefs.edit().putString("printer_port", "1").commit()
        val code = api.placeCustomerOrder("Khách S", "5 Hàng Đào", listOf(1 to 1))
        logInToHome()
        composeRule.onNodeWithText("Cài đặt").performClick()
        // Clears the field that shows the stored port.
        composeRule.onNodeWithText("1").performTextClearance()
        composeRule.onNodeWithText("Cổng máy in").performTextInput("${printer.port}")
        composeRule.onNodeWithText("Đọc khu vực, bàn").performClick()
        composeRule.onNodeWithText("Lưu cài đặt").performClick()
        // A stored mode of 2 shows that the save took the option chosen on screen.
        assertEquals(2, prefs.getInt("tts_service_mode", 1))

        composeRule.onNodeWithText("Đơn hàng").performClick()
        orderButton(code, "In hóa đơn").performClick()
        waitFor { printer.receipts.size == 1 }
    }

    @Test
    fun usbWithNoDeviceAndBadPortFallBack() {
        val code = api.placeCustomerOrder("Khách T", "6 Hàng Đào", listOf(1 to 1))
        logInToHome()
        // Set after login, so it is read when printing starts.
        prefs.edit().putString("printer_type", "USB").commit()
        orderButton(code, "In hóa đơn").performClick()
        waitForToast("Lưu ý: Chưa kết nối máy in qua USB")
        composeRule.onNodeWithText("Chốt ca").performClick()
        waitForToast("Lỗi in USB hoặc chưa được cấp quyền!")

        // With a non-numeric port, printing falls back to port 9100, as both toasts show.
        prefs.edit().putString("printer_type", "LAN").putString("printer_port", "abc").commit()
        orderButton(code, "In hóa đơn").performClick()
        waitForToast("127.0.0.1:9100")
        composeRule.onNodeWithText("Chốt ca").performClick()
        waitForToast("Lỗi kết nối máy in LAN/Wifi (127.0.0.1:9100)")
        // Neither printing path reached the printer.
        assertEquals(0, printer.receipts.size)
    }

    @Test
    fun printEncodingFollowsTcvn3() {
        // Masks each byte to 0..255 so the comparisons use unsigned values.
        val bytes = { text: String -> encoder.toPrintBytes(text).map { it.toInt() and 0xFF } }
        assertEquals(listOf(0xB5, 0xAE, 0xAC, 'n'.code), bytes("àđơn"))
        assertEquals(listOf(0xCE, 0xCF, 0xD1, 0xD2, 0xD3, 0xDC, 0xDE, 0xDF, 0xE3, 0xE4, 0xE5, 0xE8, 0xE9, 0xEA, 0xEB, 0xEE, 0xEF, 0xF3, 0xF9, 0xFA, 0xFD, 0xFE), bytes("ẻẽẹềểĩịòóọồốộờởợùúựỳýỵ"))
        // Upper-case letters come out without their marks.
        assertEquals("HOA DON".map { it.code }, bytes("HOÁ ĐƠN"))
        // Checks only the first three bytes and the newline; each of the three characters becomes
        // a space.
        assertEquals(listOf(' '.code, ' '.code, ' '.code, '\n'.code), bytes("€ü😀\n").let { it.take(3) + it.last() })
        assertArrayEquals(ByteArray(0), encoder.toPrintBytes(""))
    }
}
