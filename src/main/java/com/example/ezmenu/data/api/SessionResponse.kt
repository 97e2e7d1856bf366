package com.example.ezmenu.data.api

data class SessionResponse(val success: Boolean, val username: String? = null, val role: String? = null, val message: String? = null)
