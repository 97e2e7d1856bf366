package com.example.ezmenu.data.api

// POS
data class AreaInfo(val id: Int, val area_name: String, val tables: List<TableInfo>? = null)
