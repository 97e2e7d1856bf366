/*
 * Wraps a reply about orders: a success flag, a nullable order list and a nullable message.
 */
package com.example.ezmenu.data.api

data class OrdersResponse(
    val success: Boolean,
    val orders: List<Order>? = null,
    val message: String? = null
)
