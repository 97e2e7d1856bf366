/*
 * Holds a success flag, an optional message and two nullable lists of menu items, `menu` and
 * `items`.
 */
package com.example.ezmenu.data.api

data class MenuResponse(
    val success: Boolean,
    val menu: List<MenuItem>? = null,
    val items: List<MenuItem>? = null,
    val message: String? = null
)
