/*
 * Holds one immutable snapshot of a file browser screen's state: the current listing, breadcrumbs,
 * search text, view and sort choices, favorites, mounted trees, clipboard and copy progress, and
 * dialog flags. Every property is a val, so a change means building a new instance, for example
 * with the data class copy().
 */
package com.ralmelin.files.ui

import com.ralmelin.files.data.MountedTree
import com.ralmelin.files.model.Breadcrumb
import com.ralmelin.files.model.ClipboardItem
import com.ralmelin.files.model.CopyProgress
import com.ralmelin.files.model.FileItem
import com.ralmelin.files.model.SortOption
import com.ralmelin.files.model.ViewMode

/**
 * Every property has a default, so FilesUiState() starts with empty lists, no search, list view,
 * hidden items off, no message and tab 0.
 */
data class FilesUiState(
    val breadcrumbs: List<Breadcrumb> = emptyList(),
    val items: List<FileItem> = emptyList(),
    val filteredItems: List<FileItem> = emptyList(),
    val searchQuery: String = "",
    val isSearching: Boolean = false,
    val viewMode: ViewMode = ViewMode.LIST,
    val sortOption: SortOption = SortOption(),
    val showHidden: Boolean = false,
    val mountedTrees: List<MountedTree> = emptyList(),
    val favorites: Set<String> = emptySet(),
    val favoritesItems: List<FileItem> = emptyList(),
    val isLoading: Boolean = false,
    val userMessage: String? = null,
    val clipboardItem: ClipboardItem? = null,
    val copyProgress: CopyProgress? = null,
    val showPropertiesDialogFor: FileItem? = null,
    val showRenameDialogFor: FileItem? = null,
    val showDeleteConfirmDialogFor: FileItem? = null,
    val showCreateFolderDialog: Boolean = false,
    val showCreateFileDialog: Boolean = false,
    val isOnboarding: Boolean = false,
    val currentTab: Int = 0
)
