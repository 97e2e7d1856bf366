package com.example.ezmenu.ui.home

import androidx.compose.runtime.MutableState

/**
 * Click handler as an object that sets the selected category to the captured cat.
 */
private class SelectCategory(
    private val cat: String,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = cat
    }
}
