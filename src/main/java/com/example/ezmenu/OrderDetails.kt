/*
 * Serializable navigation key carrying the order code to the details screen.
 */
package com.example.ezmenu

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class OrderDetails(
    val orderCode: String
) : NavKey
