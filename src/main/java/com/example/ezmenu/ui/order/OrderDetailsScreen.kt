/*
 * Shows a single order's details, found by its code among all the orders the repository returns.
 * loadOrder runs inside the screen's coroutine scope and writes three state values: order,
 * isLoading and errorText. LaunchedEffect calls it on first composition and whenever orderCode
 * changes. The Scaffold body reads those values and shows one of three things: a spinner, the
 * order laid out in three cards (customer, items, total), or an error message.
 */
package com.example.ezmenu.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.data.api.Order
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailsScreen(
    orderCode: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps one repository instance across recompositions, so a recomposition does not
    // create a new one.
    val repository = remember { DefaultDataRepository() }
    // This scope is tied to the composition, so a launched load is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    
    var order by remember { mutableStateOf<Order?>(null) }
    // Starts as true, so the first frame shows the spinner instead of falling into the error
    // branch while order is still null.
    var isLoading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf("") }

    // There is no per-order endpoint here: it fetches the full order list and filters on the
    // client. isLoading is set before launching, and the finally block always clears it, whether
    // the call succeeds, fails, or throws.
    fun loadOrder() {
        isLoading = true
        scope.launch {
            try {
                val response = repository.getOrders()
                if (response.success) {
                    // find returns the first order whose order_code matches, so a duplicate code
                    // shows the earlier one. A null orders list also leaves order null.
                    order = response.orders?.find { it.order_code == orderCode }
                    if (order == null) {
                        errorText = "Không tìm thấy đơn hàng."
                    }
                } else {
                    // When the response is unsuccessful, the server's message is shown if present;
                    // otherwise a generic load-failure text is used.
                    errorText = response.message ?: "Lỗi tải thông tin đơn hàng."
                }
            } catch (e: Exception) {
                errorText = "Lỗi kết nối: ${e.localizedMessage}"
            } finally {
                isLoading = false
            }
        }
    }

    // Keyed on orderCode, so navigating to a different code triggers a fresh load, while ordinary
    // recompositions do not.
    LaunchedEffect(orderCode) {
        loadOrder()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Chi tiết đơn hàng", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // This description is read by accessibility services, since the icon has
                        // no visible label.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF203A43))
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color(0xFFF4F6F9))) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (order != null) {
                // order is a delegated var, which Kotlin cannot smart-cast, so it is copied into a
                // local once the null check has passed.
                val ord = order!!
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // Header Info
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(2.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Thông tin khách hàng", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(0xFF203A43))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text("Tên: ${ord.customer_name}", fontSize = 14.sp)
                            Text("SĐT: ${ord.customer_phone}", fontSize = 14.sp)
                            Text("Địa chỉ: ${ord.customer_address}", fontSize = 14.sp)
                            // A null payment_method is shown as the cash label instead of "null".
                            Text("Thanh toán: ${ord.payment_method ?: "Tiền mặt"}", fontSize = 14.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            // Uppercasing makes the match case-insensitive, so "paid" and "PAID"
                            // get the same label. An unrecognised status is shown raw instead of
                            // being dropped.
                            val statusVi = when (ord.status.uppercase()) {
                                "CONFIRMING" -> "Chờ duyệt"
                                "PROCESSING" -> "Chờ chế biến"
                                "PREPARING" -> "Bếp đang làm"
                                "PREPARED" -> "Bếp đã xong"
                                "PAID" -> "Đã thanh toán"
                                "COMPLETED" -> "Đã hoàn tất"
                                else -> ord.status
                            }
                            Text("Trạng thái: $statusVi", fontWeight = FontWeight.Bold, color = Color(0xFF0F383E), fontSize = 14.sp)
                        }
                    }

                    // Items
                    Card(
                        modifier = Modifier.weight(1f).fillMaxWidth().padding(bottom = 16.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(2.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Món ăn đã đặt", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(0xFF203A43))
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // A null item list renders as an empty list rather than failing.
                                val items = ord.items ?: emptyList()
                                // Each line's unit price is single_price, which also takes the
                                // JSON key price.
                                items(items) { item ->
                                    val price = item.single_price
                                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                                        Column {
                                            Text("x${item.qty} ${item.name}", fontWeight = FontWeight.SemiBold)
                                        }
                                        // Line total = unit price × quantity. For example,
                                        // single_price 25000 with qty 3 gives 75000, shown as
                                        // "75000đ". toInt() drops any fractional part before
                                        // display.
                                        val totalPrice = price * item.qty
                                        Text("${totalPrice.toInt()}đ", fontWeight = FontWeight.Bold)
                                    }
                                    // The check uses reference identity, so only the exact last
                                    // element skips the divider. Every other row gets a separator
                                    // beneath it, even if it equals the last item by value.
                                    if (item !== items.last()) HorizontalDivider(color = Color(0xFFEEEEEE))
                                }
                            }
                        }
                    }

                    // Total
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("Tổng cộng:", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            // The grand total is the order's own total_price, not a sum of the
                            // line totals above, so the two can differ if the data does.
                            Text("${ord.total_price.toInt()}đ", fontWeight = FontWeight.Bold, fontSize = 18.sp, color = Color(0xFFE91E63))
                        }
                    }
                }
            } else {
                // Reached once loading has finished with order still null, whether from a missing
                // code, an unsuccessful response, or an exception.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // errorText can still be empty here, for example when the server reports
                    // failure with an empty message string. In that case the generic unknown-error
                    // text is shown instead of a blank screen.
                    Text(if (errorText.isNotEmpty()) errorText else "Lỗi không xác định.", color = Color.Red)
                }
            }
        }
    }
}
