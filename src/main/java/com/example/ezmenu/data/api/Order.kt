/*
 * Holds one order's code, customer contact, total price and status. Line items, shipping fee,
 * distance, the delivery fields prefixed `ahamove`, payment method and creation time are nullable
 * and default to null.
 */
package com.example.ezmenu.data.api

data class Order(
    val id: Int,
    val order_code: String,
    val customer_name: String,
    val customer_phone: String,
    val customer_address: String,
    val total_price: Double,
    val status: String,
    val items: List<OrderItem>? = null,
    val shipping_fee: Double? = null,
    val distance: Double? = null,
    val ahamove_order_id: String? = null,
    val ahamove_status: String? = null,
    val ahamove_shared_link: String? = null,
    val payment_method: String? = null,
    val created_at: String? = null
)
