package com.example.ezmenu.data.api

// Basic responses
data class BaseResponse(val success: Boolean, val message: String? = null)
