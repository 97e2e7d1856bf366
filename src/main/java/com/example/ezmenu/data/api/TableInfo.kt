package com.example.ezmenu.data.api

data class TableInfo(val id: Int, val table_number: Int)
