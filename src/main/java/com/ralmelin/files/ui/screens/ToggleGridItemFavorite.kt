/*
 * Stores a view model and an item, and each call invokes toggleFavorite, so calling it again sends
 * the toggle request again.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class ToggleGridItemFavorite(
    private val viewModel: FilesViewModel,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(item)
    }
}
