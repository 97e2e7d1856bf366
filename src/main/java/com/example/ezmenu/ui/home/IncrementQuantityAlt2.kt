/*
 * Sets one menu item's count in the shared selection map to the captured qty plus one, so 2
 * becomes 3 regardless of the map's current value.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.ezmenu.data.api.MenuItem

class IncrementQuantityAlt2(
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem,
    private val qty: Int
) : () -> Unit {
    override fun invoke() {
        selectedQuantities.put(menuItem, qty + 1)
    }
}
