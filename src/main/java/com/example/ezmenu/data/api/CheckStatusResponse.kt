/*
 * Reply to an order status check, with an optional status string and message.
 */
package com.example.ezmenu.data.api

data class CheckStatusResponse(val success: Boolean, val status: String? = null, val message: String? = null)
