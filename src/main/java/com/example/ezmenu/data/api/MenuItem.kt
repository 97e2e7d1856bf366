/*
 * Immutable record of one menu entry; description and image may be null.
 */
package com.example.ezmenu.data.api

data class MenuItem(
    val id: Int,
    val name: String,
    val price: Double,
    val description: String?,
    val image: String?,
    val status: String,
    val category: String
)
