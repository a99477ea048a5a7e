/*
 * Stores a view model and an item, and when invoked calls the view model's openRename for that
 * item.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class RenameGridItem(
    private val viewModel: FilesViewModel,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        viewModel.openRename(item)
    }
}
