/*
 * Binds an item to a share callback, and invoking it calls that callback without using any view
 * model.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem

internal class ShareGridItem(
    private val onShareFile: (FileItem) -> Unit,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        onShareFile(item)
    }
}
