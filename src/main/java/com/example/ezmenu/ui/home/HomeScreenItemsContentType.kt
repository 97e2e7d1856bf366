/*
 * Gets the content type for an index by applying contentType to the item at that index.
 */
package com.example.ezmenu.ui.home

class HomeScreenItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
