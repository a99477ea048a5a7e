package com.ralmelin.files.ui.screens

// Maps a list index to the key of the item at that position.
class ItemKeyFunction(
    private val keyProvider: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * Index must be a Number within the bounds of items, else the cast or lookup throws.
     */
    override fun invoke(index: Any?): Any? = keyProvider(items[(index as Number).toInt()])
}
