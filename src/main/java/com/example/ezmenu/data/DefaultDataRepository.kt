/*
 * Implements the repository by turning each call's arguments into the request form that the
 * ApiService methods expect, and returns the parsed response unchanged. Login, status updates,
 * payment links, item additions, table orders and deletions build a body map with snake_case keys,
 * and the other calls forward directly. No method here catches exceptions, so network or parsing
 * failures reach the caller.
 */
package com.example.ezmenu.data

import com.example.ezmenu.data.api.ApiService
import com.example.ezmenu.data.api.AreasResponse
import com.example.ezmenu.data.api.BaseResponse
import com.example.ezmenu.data.api.CheckStatusResponse
import com.example.ezmenu.data.api.LoginResponse
import com.example.ezmenu.data.api.MenuResponse
import com.example.ezmenu.data.api.OrdersResponse
import com.example.ezmenu.data.api.PayosLinkResponse
import com.example.ezmenu.data.api.RetrofitClient
import com.example.ezmenu.data.api.SessionResponse

/**
 * The default argument uses the shared RetrofitClient.apiService, and another ApiService can be
 * passed in instead.
 */
class DefaultDataRepository(
    private val apiService: ApiService = RetrofitClient.apiService
) : DataRepository {

    override suspend fun login(username: String, password: String): LoginResponse {
        return apiService.login(mapOf("username" to username, "password" to password))
    }

    override suspend fun checkSession(): SessionResponse {
        return apiService.checkSession()
    }

    override suspend fun logout(): BaseResponse {
        return apiService.logout()
    }

    override suspend fun getOrders(): OrdersResponse {
        return apiService.getOrders()
    }

    override suspend fun updateOrderStatus(orderCode: String, status: String, paymentMethod: String?): BaseResponse {
        // The map is inferred as MutableMap<String, String>, which matches the Map<String, String>
        // body of ApiService.updateOrderStatus.
        val map = mutableMapOf("order_code" to orderCode, "status" to status)
        // payment_method is added only when it is given, so a call without it sends just two keys,
        // e.g. {order_code=A1, status=done}.
        if (paymentMethod != null) map["payment_method"] = paymentMethod
        return apiService.updateOrderStatus(map)
    }

    override suspend fun createPayosLink(orderCode: String): PayosLinkResponse {
        return apiService.createPayosLink(mapOf("order_code" to orderCode))
    }

    override suspend fun checkOrderStatus(orderCode: String): CheckStatusResponse {
        // Unlike the other order calls, the order code travels in the query string rather than in
        // a body.
        return apiService.checkOrderStatus(orderCode)
    }

    override suspend fun getMenu(): MenuResponse {
        return apiService.getMenu()
    }

    override suspend fun getAreasAndTables(): AreasResponse {
        return apiService.getAreasAndTables()
    }

    override suspend fun addItemsToOrder(orderCode: String, items: List<Map<String, Any>>): BaseResponse {
        return apiService.addItemsToOrder(mapOf(
            "order_code" to orderCode,
            "items" to items
        ))
    }

    /**
     * tableId and tableNumber are sent as numbers, together with the area name and the items, in
     * one body.
     */
    override suspend fun createOrderForTable(tableId: Int, tableNumber: Int, areaName: String, items: List<Map<String, Any>>): BaseResponse {
        return apiService.createOrderForTable(mapOf(
            "table_id" to tableId,
            "table_number" to tableNumber,
            "area_name" to areaName,
            "items" to items
        ))
    }

    override suspend fun deleteOrder(orderCode: String): BaseResponse {
        return apiService.deleteOrder(mapOf("order_code" to orderCode))
    }
}
