/*
 * Draws one card per table in an area, and colors and labels each card by the status of the active
 * orders matched to that table. Calling an AreaTableCards instance inside a composable walks the
 * area's tables. For each table it filters the shared order list down to the orders whose address
 * names both that table and the area. It takes the background, border and label from the first
 * matched order. The cards go straight into the caller's layout, and a click passes the table, its
 * matched orders and the area back through onTableClick.
 */
package com.example.ezmenu.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ezmenu.data.api.AreaInfo
import com.example.ezmenu.data.api.Order
import com.example.ezmenu.data.api.TableInfo

/**
 * Called like a function, for example AreaTableCards(area, orders, onClick)() inside another
 * composable, because invoke is an operator.
 */
internal class AreaTableCards(
    private val area: AreaInfo,
    private val activeOrders: List<Order>,
    private val onTableClick: (TableInfo, List<Order>, AreaInfo) -> Unit
) {
    @Composable
    operator fun invoke() {
        val tables = area.tables
        // A null table list draws nothing, and so does an empty one.
        if (tables != null) {
            for (table in tables) {
                // An order belongs to a table when its address names both the table and the area
                val tableOrders = activeOrders.filter {
                    // Both sides are lowercased so the match ignores case. For example, address
                    // "BÀN 3 - TẦNG 1" matches table 3 in area "Tầng 1". Each name must stand
                    // whole, so "bàn 13" is not table 1 and "tầng 10" is not area "Tầng 1".
                    val addr = it.customer_address.lowercase()
                    val areaName = area.area_name.lowercase()
                    // The table name is built in lowercase to match the lowercased address, so
                    // table number 3 becomes "bàn 3".
                    val tblName = "bàn ${table.table_number}"
                    // The lookarounds reject a letter or digit right before or after the name.
                    // Regex.escape makes characters such as parentheses in an area name match
                    // literally. A new Regex is compiled for every order and every name.
                    val containsWhole = { name: String -> Regex("(?<![\\p{L}\\p{N}])${Regex.escape(name)}(?![\\p{L}\\p{N}])").containsMatchIn(addr) }
                    containsWhole(tblName) && containsWhole(areaName)
                }

                // A table with no matched order counts as free and gets a white card.
                val isOccupied = tableOrders.isNotEmpty()
                val bgColor = if (isOccupied) {
                    // When several orders match, only the first one in activeOrders sets the
                    // colors and the label. An unknown status gets the same light blue as
                    // PROCESSING.
                    when (tableOrders.first().status.uppercase()) {
                        "PREPARING" -> Color(0xFFFEF9C3)
                        "CONFIRMING" -> Color(0xFFFFEBEE)
                        "PREPARED" -> Color(0xFFE8F5E9)
                        "PROCESSING" -> Color(0xFFE0F2FE)
                        else -> Color(0xFFE0F2FE)
                    }
                } else Color.White

                // An unknown status gets a dark teal border, and a free table uses that teal at
                // 30% opacity for a fainter outline.
                val borderColor = if (isOccupied) {
                    when (tableOrders.first().status.uppercase()) {
                        "PREPARING" -> Color(0xFFF59E0B)
                        "CONFIRMING" -> Color(0xFFE57373)
                        "PREPARED" -> Color(0xFF22C55E)
                        "PROCESSING" -> Color(0xFF0284C7)
                        else -> Color(0xFF0F383E)
                    }
                } else Color(0xFF0F383E).copy(alpha = 0.3f)

                // The click lambda is remembered per table and is rebuilt only when one of the
                // four keys is no longer equal to its previous value. This way it passes the
                // orders matched in the current composition.
                val onTableClickCallback = remember(onTableClick, table, tableOrders, area) {
                    {
                        onTableClick(
                            table,
                            tableOrders,
                            area
                        )
                    }
                }

                // Every card has the same fixed size of 110 by 70 dp, and the whole card area
                // takes clicks, not just its text.
                Card(
                    modifier = Modifier
                        .width(110.dp)
                        .height(70.dp)
                        .clickable(onClick = onTableClickCallback),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = bgColor),
                    border = BorderStroke(1.5.dp, borderColor)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Bàn ${table.table_number}",
                            color = if (isOccupied) Color.Black else Color.DarkGray,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // A free table shows only its name, while an occupied table adds a status
                        // line below it.
                        if (isOccupied) {
                            val order = tableOrders.first()
                            // Any status outside the four known ones shows a generic occupied
                            // label.
                            val statusText = when (order.status.uppercase()) {
                                "PREPARING" -> "Bếp đang làm"
                                "CONFIRMING" -> "Chờ duyệt"
                                "PREPARED" -> "Chờ giao món"
                                "PROCESSING" -> "Đang chế biến"
                                else -> "Có khách"
                            }
                            // The text colors mostly reuse darker shades of the border palette,
                            // with dark gray for unknown statuses.
                            val statColor = when (order.status.uppercase()) {
                                "PREPARING" -> Color(0xFFD97706)
                                "CONFIRMING" -> Color(0xFFC62828)
                                "PREPARED" -> Color(0xFF15803D)
                                "PROCESSING" -> Color(0xFF0284C7)
                                else -> Color.DarkGray
                            }
                            Text(
                                text = statusText,
                                color = statColor,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
