/*
 * Turns a per-item contentType function into an index-based one by reading items[index]. An index
 * out of range throws.
 */
package com.example.ezmenu.ui.home

class AreasTabItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
