/*
 * Callback that sets one menu item's quantity to the captured qty plus one.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.api.MenuItem

class IncrementQuantity(
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem,
    private val qty: Int
) : () -> Unit {
    override fun invoke() {
        // This uses the captured qty rather than the map's current value, so calling one instance
        // twice with qty 2 gives 3 both times.
        selectedQuantities[menuItem] = qty + 1
    }
}
