package com.example.ezmenu.ui.home

/**
 * Key function that ignores its argument and always returns null.
 */
object HomeScreenLazyNullKey : Function1<Any?, Nothing?> {
    override fun invoke(_v: Any?): Nothing? = null
}
