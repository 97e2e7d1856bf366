/*
 * Lowers a menu item's selected quantity by one, and deletes its map entry rather than storing
 * zero.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.ezmenu.data.api.MenuItem

fun DecrementQuantityAction(qty: Int, selectedQuantities: SnapshotStateMap<MenuItem, Int>, menuItem: MenuItem) {
    if (qty > 0) {
        // When qty is 1 the entry is removed, not set to 0; when qty is 0 or less nothing changes.
        if (qty == 1) selectedQuantities.remove(menuItem)
        else selectedQuantities[menuItem] = qty - 1
    }
}
