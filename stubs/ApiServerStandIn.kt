/*
 * STAND-IN for the store's PHP API server (api.php?action=...), which can't be had here.
 * A small HTTP server on 127.0.0.1 that keeps its users, menu, areas, tables, sessions and orders
 * in memory and answers the twelve actions of ApiService in the shapes of the data classes in
 * data/api. It also gives tests a customer's side: placing an order, calling for service, and
 * paying a PayOS link.
 */
package com.example.ezmenu.stubs

import com.example.ezmenu.data.api.AreaInfo
import com.example.ezmenu.data.api.AreasResponse
import com.example.ezmenu.data.api.BaseResponse
import com.example.ezmenu.data.api.CheckStatusResponse
import com.example.ezmenu.data.api.LoginResponse
import com.example.ezmenu.data.api.MenuItem
import com.example.ezmenu.data.api.MenuResponse
import com.example.ezmenu.data.api.Order
import com.example.ezmenu.data.api.OrderItem
import com.example.ezmenu.data.api.OrdersResponse
import com.example.ezmenu.data.api.PayosLinkResponse
import com.example.ezmenu.data.api.SessionResponse
import com.example.ezmenu.data.api.TableInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class ApiServerStandIn {
    private class User(val username: String, val password: String, val role: String)

    private class StoredOrder(
        val id: Int,
        val code: String,
        val customerName: String,
        val customerPhone: String,
        val customerAddress: String,
        var status: String,
        val items: MutableList<OrderItem>,
        var paymentMethod: String? = null,
        val createdAt: String = SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date())
    ) {
        fun toOrder() = Order(
            id = id, order_code = code, customer_name = customerName, customer_phone = customerPhone,
            customer_address = customerAddress, total_price = items.sumOf { it.qty * it.single_price },
            status = status, items = items.toList(), payment_method = paymentMethod, created_at = createdAt
        )
    }

    val storeName = "Quán Phở Việt"
    private val users = listOf(User("admin", "123456", "admin"), User("nhanvien", "123456", "staff"))
    val menu = listOf(
        MenuItem(1, "Phở bò", 50000.0, "Phở bò tái", null, "available", "Món chính"),
        MenuItem(2, "Bún chả", 45000.0, null, null, "available", "Món chính"),
        MenuItem(3, "Trà đá", 5000.0, null, null, "available", "Đồ uống"),
        MenuItem(4, "Cà phê sữa", 25000.0, null, null, "available", "Đồ uống")
    )
    val areas = listOf(
        AreaInfo(1, "Tầng 1", listOf(TableInfo(1, 1), TableInfo(2, 2), TableInfo(3, 3), TableInfo(6, 13))),
        AreaInfo(2, "Sân vườn", listOf(TableInfo(4, 1), TableInfo(5, 2)))
    )

    private val sessions = mutableMapOf<String, String>()
    private val orders = mutableListOf<StoredOrder>()
    private var nextOrderId = 1
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** Sessions still open: login adds one, logout ends it. */
    val openSessions: Int @Synchronized get() = sessions.size

    fun stop() = server.stop(0)

    @Synchronized
    fun reset() {
        sessions.clear()
        orders.clear()
        nextOrderId = 1
    }

    @Synchronized
    fun order(code: String): Order? = orders.find { it.code == code }?.toOrder()

    /** A customer's order from the menu page: (menu item id, quantity) pairs, waiting for approval. */
    @Synchronized
    fun placeCustomerOrder(customerName: String, address: String, items: List<Pair<Int, Int>>): String =
        addOrder(customerName, "0901234567", address, "CONFIRMING", priced(items.map { it.first to it.second })!!)

    /** A table calling for service: no items, waiting for approval. */
    @Synchronized
    fun placeServiceRequest(address: String): String =
        addOrder("YÊU CẦU PHỤC VỤ", "", address, "CONFIRMING", mutableListOf())

    /** The customer pays the order's PayOS link. */
    @Synchronized
    fun markPaid(code: String) {
        orders.first { it.code == code }.apply {
            status = "PAID"
            paymentMethod = "PAYOS"
        }
    }

    private fun addOrder(name: String, phone: String, address: String, status: String, items: MutableList<OrderItem>): String {
        val id = nextOrderId++
        val code = "DH%04d".format(id)
        orders.add(StoredOrder(id, code, name, phone, address, status, items))
        return code
    }

    /** Order lines priced from this server's own menu; null when an id is not on it. */
    private fun priced(items: List<Pair<Int, Int>>): MutableList<OrderItem>? = items.map { (id, qty) ->
        val menuItem = menu.find { it.id == id } ?: return null
        OrderItem(menuItem.name, qty, menuItem.price)
    }.toMutableList()

    private fun requestedItems(body: JsonObject): List<Pair<Int, Int>> =
        body.getAsJsonArray("items")?.map { it.asJsonObject }?.map { it.get("id").asInt to it.get("qty").asInt } ?: emptyList()

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val bodyText = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (bodyText.isBlank()) JsonObject() else JsonParser.parseString(bodyText).asJsonObject
        val sessionId = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("PHPSESSID=") }?.substringAfter("=")
        val reply: Any = synchronized(this) {
            // Sessions here last until logout or reset and never time out, whereas PHP's own
            // sessions can expire after a period of idleness.
            val user = sessions[sessionId]
            val action = query["action"]
            when {
                !exchange.requestURI.path.endsWith("api.php") -> BaseResponse(false, "Không tìm thấy")
                action == "login" -> login(exchange, body)
                user == null -> BaseResponse(false, "Phiên đăng nhập đã hết hạn")
                else -> answer(action, user, sessionId!!, body, query)
            }
        }
        val bytes = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun login(exchange: HttpExchange, body: JsonObject): LoginResponse {
        val user = users.find {
            it.username == body.get("username")?.asString && it.password == body.get("password")?.asString
        } ?: return LoginResponse(false, "Sai tên đăng nhập hoặc mật khẩu")
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = user.username
        exchange.responseHeaders.add("Set-Cookie", "PHPSESSID=$sessionId; path=/")
        return LoginResponse(true, "Đăng nhập thành công", 1, storeName, "pho-viet", user.username, user.role)
    }

    private fun answer(action: String?, username: String, sessionId: String, body: JsonObject, query: Map<String, String>): Any {
        val orderCode = body.get("order_code")?.asString ?: query["order_code"]
        val order = orders.find { it.code == orderCode }
        return when (action) {
            "check_session" -> SessionResponse(true, username, users.first { it.username == username }.role)
            "logout" -> BaseResponse(sessions.remove(sessionId) != null, "Đã đăng xuất")
            "get_orders" -> OrdersResponse(true, orders.sortedByDescending { it.id }.map { it.toOrder() })
            "get_menu" -> MenuResponse(true, menu = menu)
            "get_areas_and_tables" -> AreasResponse(true, areas)
            "create_order_for_table" -> {
                val table = areas.find { it.area_name == body.get("area_name")?.asString }?.tables
                    ?.find { it.id == body.get("table_id")?.asInt && it.table_number == body.get("table_number")?.asInt }
                val items = priced(requestedItems(body))
                when {
                    table == null -> BaseResponse(false, "Không tìm thấy bàn")
                    items.isNullOrEmpty() -> BaseResponse(false, "Chưa chọn món hợp lệ")
                    else -> {
                        val address = "Khu vực: ${body.get("area_name").asString} - Bàn ${table.table_number}"
                        BaseResponse(true, addOrder("Bàn ${table.table_number}", "", address, "PROCESSING", items))
                    }
                }
            }
            else -> {
                if (order == null) return BaseResponse(false, "Không tìm thấy đơn hàng")
                // create_payos_link returns a path on this server instead of a PayOS checkout
                // page. Opening that path only gets the not-found reply, and the order turns PAID
                // only when a test calls markPaid.
                when (action) {
                    "update_order_status" -> {
                        order.status = body.get("status").asString
                        body.get("payment_method")?.let { order.paymentMethod = it.asString }
                        BaseResponse(true, "Đã cập nhật")
                    }
                    "create_payos_link" -> PayosLinkResponse(true, "${baseUrl}payos/checkout/${order.code}")
                    "check_order_status" -> CheckStatusResponse(true, order.status)
                    "add_items_to_order" -> {
                        val items = priced(requestedItems(body))
                        if (items.isNullOrEmpty()) {
                            BaseResponse(false, "Chưa chọn món hợp lệ")
                        } else {
                            order.items.addAll(items)
                            BaseResponse(true, "Đã thêm món")
                        }
                    }
                    "delete_order" -> {
                        orders.remove(order)
                        BaseResponse(true, "Đã xóa")
                    }
                    else -> BaseResponse(false, "Unknown action")
                }
            }
        }
    }
}
