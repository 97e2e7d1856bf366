package com.example.ezmenu.ui.home

import androidx.compose.runtime.MutableState

/**
 * Click handler as an object that sets the selected category to the captured cat. Implements
 * () -> Unit so an instance can be passed wherever a no-argument callback is expected.
 */
class SelectCategory(
    private val cat: String,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = cat
    }
}
