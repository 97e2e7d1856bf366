/*
 * Describes the HTTP endpoints for Retrofit, which generates the implementation that sends each
 * request and converts the reply into the named response class. Every method targets api.php with
 * a fixed action query parameter. GET calls carry no body, and check_order_status adds its order
 * code as a second query parameter. POST calls send their map as the request body.
 */
package com.example.ezmenu.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("api.php?action=login")
    suspend fun login(@Body body: Map<String, String>): LoginResponse

    @GET("api.php?action=check_session")
    suspend fun checkSession(): SessionResponse

    /**
     * logout is a POST that takes no body parameter.
     */
    @POST("api.php?action=logout")
    suspend fun logout(): BaseResponse

    @GET("api.php?action=get_orders")
    suspend fun getOrders(): OrdersResponse
    
    @POST("api.php?action=update_order_status")
    suspend fun updateOrderStatus(@Body body: Map<String, String>): BaseResponse

    @POST("api.php?action=create_payos_link")
    suspend fun createPayosLink(@Body body: Map<String, String>): PayosLinkResponse

    @GET("api.php?action=check_order_status")
    suspend fun checkOrderStatus(@Query("order_code") orderCode: String): CheckStatusResponse

    @GET("api.php?action=get_menu")
    suspend fun getMenu(): MenuResponse

    @GET("api.php?action=get_areas_and_tables")
    suspend fun getAreasAndTables(): AreasResponse

    /**
     * Typed Map<String, Any> so the body can carry a nested list of item maps; Retrofit refuses
     * the wildcard Kotlin would otherwise put on Any.
     */
    @POST("api.php?action=add_items_to_order")
    suspend fun addItemsToOrder(@Body body: Map<String, @JvmSuppressWildcards Any>): BaseResponse

    /**
     * Uses the same wildcard suppression as addItemsToOrder, because this body holds numbers, a
     * string and a list.
     */
    @POST("api.php?action=create_order_for_table")
    suspend fun createOrderForTable(@Body body: Map<String, @JvmSuppressWildcards Any>): BaseResponse

    @POST("api.php?action=delete_order")
    suspend fun deleteOrder(@Body body: Map<String, String>): BaseResponse
}
