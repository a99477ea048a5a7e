/*
 * Pairs a clipboard file with its cut flag, which defaults to false.
 */
package com.ralmelin.files.model

data class ClipboardItem(
    val item: FileItem,
    val isCut: Boolean = false
)
