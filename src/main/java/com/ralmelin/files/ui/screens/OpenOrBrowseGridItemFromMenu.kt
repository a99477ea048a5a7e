/*
 * Routes items the same way as OpenOrBrowseGridItem, with isDirectory choosing between
 * viewModel.onFolderClick and the onOpenFile callback on each call.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class OpenOrBrowseGridItemFromMenu(
    private val item: FileItem,
    private val viewModel: FilesViewModel,
    private val onOpenFile: (FileItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (item.isDirectory) viewModel.onFolderClick(item) else onOpenFile(item)
    }
}
