/*
 * Stores a view model and an item, and when invoked asks the view model to open a delete
 * confirmation for that item.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class DeleteGridItem(
    private val viewModel: FilesViewModel,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        viewModel.openDeleteConfirmation(item)
    }
}
