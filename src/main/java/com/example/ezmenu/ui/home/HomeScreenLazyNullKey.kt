/*
 * A key function that returns null for whatever item it is given.
 */
package com.example.ezmenu.ui.home

object HomeScreenLazyNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
