/*
 * Declares the suspending data operations the app's screens call for the session, order tracking
 * and payment, menu loading and table ordering. Each operation returns a response object whose
 * success flag and optional fields report the outcome.
 */
package com.example.ezmenu.data

import com.example.ezmenu.data.api.AreasResponse
import com.example.ezmenu.data.api.BaseResponse
import com.example.ezmenu.data.api.CheckStatusResponse
import com.example.ezmenu.data.api.LoginResponse
import com.example.ezmenu.data.api.MenuResponse
import com.example.ezmenu.data.api.OrdersResponse
import com.example.ezmenu.data.api.PayosLinkResponse
import com.example.ezmenu.data.api.SessionResponse

interface DataRepository {
    suspend fun login(username: String, password: String): LoginResponse
    suspend fun checkSession(): SessionResponse
    suspend fun logout(): BaseResponse
    
    suspend fun getOrders(): OrdersResponse
    /**
     * paymentMethod defaults to null, so callers may leave it out. The implementation decides
     * whether a null value is sent at all.
     */
    suspend fun updateOrderStatus(orderCode: String, status: String, paymentMethod: String? = null): BaseResponse
    suspend fun createPayosLink(orderCode: String): PayosLinkResponse
    suspend fun checkOrderStatus(orderCode: String): CheckStatusResponse
    
    // Menu & POS
    suspend fun getMenu(): MenuResponse
    suspend fun getAreasAndTables(): AreasResponse
    /**
     * Each item is an untyped key-value map, so its field names and value types are not checked at
     * compile time.
     */
    suspend fun addItemsToOrder(orderCode: String, items: List<Map<String, Any>>): BaseResponse
    suspend fun createOrderForTable(tableId: Int, tableNumber: Int, areaName: String, items: List<Map<String, Any>>): BaseResponse
    suspend fun deleteOrder(orderCode: String): BaseResponse
}
