/*
 * A function object that returns null for any item, so every item shares one null content type.
 */
package com.example.ezmenu.ui.home

object AreasTabDefaultContentType: (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }

}
