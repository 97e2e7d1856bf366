/*
 * Lowers one menu item's count in the shared selection map, based on the count captured at
 * construction.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.ezmenu.data.api.MenuItem

class DecrementQuantityAlt(
    private val qty: Int,
    private val selectedQuantities: SnapshotStateMap<MenuItem, Int>,
    private val menuItem: MenuItem
) : () -> Unit {
    override fun invoke() {
        // A captured qty of 1 removes the entry rather than storing 0; a qty of 3 stores 2.
        if (qty == 1) selectedQuantities.remove(menuItem)
        else selectedQuantities.put(menuItem, qty - 1)
    }
}
