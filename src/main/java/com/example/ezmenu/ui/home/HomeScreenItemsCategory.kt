/*
 * Draws the category at a given index in items as a full-width row. Tapping the row writes that
 * category into the shared selectedCategory state. A row counts as selected when that state equals
 * its text, so rows with equal text are highlighted together.
 */
package com.example.ezmenu.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HomeScreenItemsCategory(private val items: List<String>, private val selectedCategory: MutableState<String>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val category = items[index]
        val isSelected = selectedCategory.value == category
        // The tint is applied before the padding, so it fills the whole padded row. The clickable
        // comes first, so the padding is also part of the tap area.
        Box(
            modifier = Modifier.fillMaxWidth().clickable { selectedCategory.value = category }.background(if (isSelected) Color(0xFF0288D1).copy(alpha = 0.1f) else Color.Transparent).padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A selected row shows bold text in the accent color over a faint tint of that color;
            // other rows are dark gray on a transparent background.
            Text(text = category, color = if (isSelected) Color(0xFF0288D1) else Color.DarkGray, fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
        }
    }
}
