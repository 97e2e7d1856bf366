package com.example.ezmenu.data.api

data class PayosLinkResponse(val success: Boolean, val checkoutUrl: String? = null, val message: String? = null)
