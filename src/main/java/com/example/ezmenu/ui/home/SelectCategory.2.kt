package com.example.ezmenu.ui.home

import androidx.compose.runtime.MutableState

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected.
 */
class SelectCategory(private val cat: String, private val selectedCategoryState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedCategoryState.value = cat
    }
}
