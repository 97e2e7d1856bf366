/*
 * A key function that returns null for every item it is given.
 */
package com.example.ezmenu.ui.home

object HomeScreenGridNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
