/*
 * Stores a view model and an item, and when invoked calls copyItem with the flag false.
 */
package com.ralmelin.files.ui.screens

import com.ralmelin.files.model.FileItem
import com.ralmelin.files.ui.FilesViewModel

internal class CopyGridItem(
    private val viewModel: FilesViewModel,
    private val item: FileItem
) : () -> Unit {
    override fun invoke() {
        viewModel.copyItem(item, false)
    }
}
