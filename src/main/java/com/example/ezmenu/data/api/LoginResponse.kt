/*
 * Login reply that adds optional store details, the username and the role to success and message.
 */
package com.example.ezmenu.data.api

data class LoginResponse(
    val success: Boolean,
    val message: String? = null,
    val store_id: Int? = null,
    val store_name: String? = null,
    val store_slug: String? = null,
    val username: String? = null,
    val role: String? = null
)
