/*
 * Turns a per-item key function into an index-based one through items[index]. An index out of
 * range throws.
 */
package com.example.ezmenu.ui.home

class AreasTabItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any{
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }

}
