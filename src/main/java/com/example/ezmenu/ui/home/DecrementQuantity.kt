/*
 * Callback that lowers one menu item's selected quantity by one, starting from the qty captured
 * when it was built.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.ezmenu.data.api.MenuItem

class DecrementQuantity(
    private val qty: Int,
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem
) : () -> Unit {
    override fun invoke() {
        if (qty > 0) {
            // With qty 1 the entry is removed instead of being set to 0, and qty 3 becomes 2.
            if (qty == 1) selectedQuantities.remove(menuItem) else selectedQuantities[menuItem] = qty - 1
        }
    }
}
