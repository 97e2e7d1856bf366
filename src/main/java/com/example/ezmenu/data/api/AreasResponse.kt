/*
 * Reply carrying a success flag and, optionally, the areas with their tables.
 */
package com.example.ezmenu.data.api

data class AreasResponse(val success: Boolean, val areas: List<AreaInfo>? = null, val message: String? = null)
