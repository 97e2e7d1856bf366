/*
 * Sets the item's quantity to qty plus one, replacing any existing entry; the caller supplies the
 * current count.
 */
package com.example.ezmenu.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.ezmenu.data.api.MenuItem

fun IncrementQuantityAction(selectedQuantities: SnapshotStateMap<MenuItem, Int>, menuItem: MenuItem, qty: Int) {
    selectedQuantities[menuItem] = qty + 1
}
