package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.ezmenu.data.api.MenuItem

class DecrementQuantity(
    private val qty: Int,
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem
) : () -> Unit {
    override fun invoke() {
        // qty is the value captured at construction. Zero or less does nothing.
        if (qty > 0) {
            // At 1 the entry is removed rather than set to 0. Example: 3 becomes 2, and 1 removes
            // the item.
            if (qty == 1) selectedQuantities.remove(menuItem)
            else selectedQuantities[menuItem] = qty - 1
        }
    }
}
