/*
 * Stores a view model and an item, and each call passes that same item to the view model's
 * openProperties.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class GridItemProperties(
    private val viewModel: FilesViewModel,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        viewModel.openProperties(item)
    }
}
