package com.ralmelin.files.ui.screens

// Default content-type lambda that yields no value for any item.
object NullContentTypeFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
