/*
 * One line of an order: name, quantity, unit price and optional option strings.
 */
package com.example.ezmenu.data.api

import com.google.gson.annotations.SerializedName

/**
 * When deserializing, Gson fills single_price from the key single_price or from the alternate key
 * price.
 */
data class OrderItem(
    val name: String,
    val qty: Int,
    @SerializedName("single_price", alternate = ["price"])
    val single_price: Double,
    val options: List<String>? = null
)
