/*
 * Tests the tables tab and ordering from a table. It covers area sections with status cards,
 * building an order with plus and minus on each menu row, a new order for a free table, and items
 * added to a table's open order. Orders are tied to a table through the address form used below,
 * and each test starts logged in on Home.
 */
package com.example.ezmenu

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.ezmenu.data.api.OrderItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 9 and 10: the tables tab and taking an order for a table. */
class TableOrderingTest : AppTest() {
    private fun openTable(label: String) {
        composeRule.onNodeWithText("Sơ đồ bàn").performClick()
        waitForText(label)
        composeRule.onNodeWithText(label).performClick()
    }

    /**
     * A button is found through the item name beside it, because every menu row has its own plus
     * and minus.
     */
    private fun tap(button: String, item: String) =
        composeRule.onNode(hasText(button) and hasAnySibling(hasText(item))).performClick()

    @Test
    fun tablesTabShowsAreasWithStatusCards() {
        api.placeCustomerOrder("Khách I", "Khu vực: Tầng 1 - Bàn 2", listOf(1 to 1))
        // Bàn 13's order is not Bàn 1's.
        api.placeCustomerOrder("Khách U", "Khu vực: Tầng 1 - Bàn 13", listOf(1 to 1))
        logInToHome()
        composeRule.onNodeWithText("Sơ đồ bàn").performClick()
        waitForText("Sân vườn")
        composeRule.onNodeWithText("Tầng 1").assertExists()
        // Exactly two nodes read Bàn 1, and exactly two cards show the waiting status, one per
        // order placed, so Bàn 13's order does not mark a Bàn 1 card.
        assertEquals(2, composeRule.onAllNodesWithText("Bàn 1").fetchSemanticsNodes().size)
        assertEquals(2, composeRule.onAllNodesWithText("Chờ duyệt").fetchSemanticsNodes().size)
    }

    @Test
    fun newOrderForFreeTableHasChosenQuantitiesAndTotal() {
        logInToHome()
        openTable("Bàn 3")
        waitForText("Bàn 3 - Tầng 1")
        tap("+", "Phở bò")
        tap("+", "Phở bò")
        composeRule.onNodeWithText("Đồ uống").performClick()
        tap("+", "Trà đá")
        tap("+", "Trà đá")
        tap("-", "Trà đá")
        // Two Phở bò, plus two Trà đá, minus one Trà đá gives 3.
        composeRule.onNodeWithText("Gửi bếp (3)").performClick()
        // The first order code after the reset.
        waitFor { api.order("DH0001") != null }
        val order = api.order("DH0001")!!
        assertEquals("Khu vực: Tầng 1 - Bàn 3", order.customer_address)
        // An order sent from a table goes straight to PROCESSING.
        assertEquals("PROCESSING", order.status)
        assertEquals(listOf(OrderItem("Phở bò", 2, 50000.0), OrderItem("Trà đá", 1, 5000.0)), order.items)
        // 2 × 50000 + 5000.
        assertEquals(105000.0, order.total_price, 0.0)
        waitForText("Đang chế biến")
    }

    @Test
    fun moreItemsForTableWithOpenOrderJoinThatOrder() {
        val code = api.placeCustomerOrder("Khách J", "Khu vực: Tầng 1 - Bàn 3", listOf(1 to 1))
        logInToHome()
        openTable("Bàn 3")
        composeRule.onNodeWithText("Đồ uống").performClick()
        tap("+", "Cà phê sữa")
        composeRule.onNodeWithText("Gửi bếp (1)").performClick()
        // The new item joins the open order instead of starting another one.
        waitFor { api.order(code)!!.items!!.size == 2 }
        // 50000 for Phở bò plus 25000 for Cà phê sữa.
        assertEquals(75000.0, api.order(code)!!.total_price, 0.0)
        assertNull(api.order("DH0002"))
    }

    @Test
    fun decrementAtOneRemovesTheItem() {
        logInToHome()
        openTable("Bàn 3")
        tap("+", "Bún chả")
        composeRule.onNodeWithText("Gửi bếp (1)").assertExists()
        tap("-", "Bún chả")
        // With nothing chosen, the send button is disabled.
        composeRule.onNodeWithText("Gửi bếp (0)").assertIsNotEnabled()
    }
}
