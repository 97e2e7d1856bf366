/*
 * Callback that sets one menu item's quantity to the captured qty plus one.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.api.MenuItem

class IncrementQuantityAlt(
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem,
    private val qty: Int
) : () -> Unit {
    override fun invoke() {
        // Because qty is captured, repeated calls on one instance store the same value each time.
        selectedQuantities[menuItem] = qty + 1
    }
}
