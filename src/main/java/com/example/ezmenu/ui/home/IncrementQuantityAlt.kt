package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.api.MenuItem

private class IncrementQuantityAlt(
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem,
    private val qty: Int
) : () -> Unit {
    override fun invoke() {
        // Same as IncrementQuantity: writes the captured qty plus one, so 4 becomes 5.
        selectedQuantities[menuItem] = qty + 1
    }
}
