package com.ralmelin.files.ui.screens

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.NoteAdd
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.automirrored.rounded.ViewList
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CreateNewFolder
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralmelin.files.R
import com.ralmelin.files.data.FileRepository
import com.ralmelin.files.model.FileItem
import com.ralmelin.files.model.SortDirection
import com.ralmelin.files.model.SortField
import com.ralmelin.files.model.ViewMode
import com.ralmelin.files.ui.FilesUiState
import com.ralmelin.files.ui.FilesViewModel
import com.ralmelin.files.ui.components.BreadcrumbBar
import com.ralmelin.files.ui.components.CopyProgressDialog
import com.ralmelin.files.ui.components.CreateFileDialog
import com.ralmelin.files.ui.components.CreateFolderDialog
import com.ralmelin.files.ui.components.DeleteConfirmationDialog
import com.ralmelin.files.ui.components.FileCategoryIcon
import com.ralmelin.files.ui.components.OnboardingSafDialog
import com.ralmelin.files.ui.components.PropertiesDialog
import com.ralmelin.files.ui.components.RenameDialog

/**
 * The main screen: top bar, Files and Favourites tabs, breadcrumbs, clipboard bar, the items as a
 * list or a grid, and the dialogs that the state asks for.
 */
@Composable
fun FilesScreen(viewModel: FilesViewModel, onOpenFile: (FileItem) -> Unit, onShareFile: (FileItem) -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let(viewModel::addMountedSafFolder)
    }

    BackHandler { if (!viewModel.navigateBack()) (context as? Activity)?.finish() }
    LaunchedEffect(state.userMessage) {
        state.userMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = { FilesTopBar(state, viewModel) { pickFolder.launch(null) } },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            Column(horizontalAlignment = Alignment.End) {
                SmallFloatingActionButton({ viewModel.showCreateFolder(true) }) { Icon(Icons.Rounded.CreateNewFolder, "New folder") }
                FloatingActionButton({ viewModel.showCreateFile(true) }) { Icon(Icons.AutoMirrored.Rounded.NoteAdd, "New file") }
            }
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            TabRow(state.currentTab) {
                Tab(state.currentTab == 0, { viewModel.setTab(0) }, text = { Text("Files") })
                Tab(state.currentTab == 1, { viewModel.setTab(1) }, text = { Text("Favourites") })
            }
            BreadcrumbBar(state.breadcrumbs, viewModel::navigateToBreadcrumb)
            state.clipboardItem?.let { clip ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${if (clip.isCut) "Cut" else "Copied"}: ${clip.item.name}", Modifier.weight(1f))
                    TextButton(viewModel::pasteClipboard) { Text("Paste") }
                    TextButton(viewModel::cancelClipboard) { Text("Cancel") }
                }
            }
            val items = if (state.currentTab == 1) state.favoritesItems else state.filteredItems
            val keyOf = ItemKeyFunction({ (it as FileItem).uri.toString() }, items)
            val contentType = ItemContentTypeFunction(NullContentTypeFunction, items)
            if (state.viewMode == ViewMode.GRID) {
                LazyVerticalGrid(GridCells.Adaptive(112.dp)) {
                    items(items.size, key = { keyOf(it)!! }, contentType = contentType) { index ->
                        val item = items[index]
                        Column(Modifier.clickable(onClick = OpenOrBrowseGridItem(item, viewModel, onOpenFile)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            FileCategoryIcon(item.category, Modifier.size(48.dp))
                            Text(item.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                FavoriteMark(item)
                                ItemMenu(
                                    item,
                                    OpenOrBrowseGridItemFromMenu(item, viewModel, onOpenFile), CopyGridItem(viewModel, item), CutGridItem(viewModel, item),
                                    RenameGridItem(viewModel, item), DeleteGridItem(viewModel, item), ToggleGridItemFavorite(viewModel, item),
                                    ShareGridItem(onShareFile, item), GridItemProperties(viewModel, item)
                                )
                            }
                        }
                    }
                }
            } else {
                LazyColumn {
                    items(items.size, key = { keyOf(it)!! }, contentType = contentType) { index ->
                        val item = items[index]
                        ListItem(
                            headlineContent = { Text(item.name) },
                            supportingContent = { Text(if (item.isDirectory) item.formattedDate else "${item.formattedSize} · ${item.formattedDate}") },
                            leadingContent = { FileCategoryIcon(item.category, Modifier.size(36.dp)) },
                            trailingContent = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    FavoriteMark(item)
                                    ItemMenu(
                                        item,
                                        OpenOrBrowseItemFromMenu(item, viewModel, onOpenFile), CopyItem(viewModel, item), CutItem(viewModel, item),
                                        RenameItem(viewModel, item), DeleteItem(viewModel, item), ToggleItemFavorite(viewModel, item),
                                        ShareItem(onShareFile, item), ItemProperties(viewModel, item)
                                    )
                                }
                            },
                            modifier = Modifier.clickable(onClick = OpenOrBrowseItem(item, viewModel, onOpenFile))
                        )
                    }
                }
            }
        }
    }

    if (state.isOnboarding) OnboardingSafDialog(viewModel::completeOnboarding)
    if (state.showCreateFolderDialog) {
        CreateFolderDialog({ viewModel.showCreateFolder(false) }) {
            viewModel.createDirectory(it)
            viewModel.showCreateFolder(false)
        }
    }
    if (state.showCreateFileDialog) {
        CreateFileDialog({ viewModel.showCreateFile(false) }) { name, content ->
            viewModel.createFile(name, content)
            viewModel.showCreateFile(false)
        }
    }
    state.showRenameDialogFor?.let { item ->
        RenameDialog(item, viewModel::dismissRename) {
            viewModel.renameItem(item, it)
            viewModel.dismissRename()
        }
    }
    state.showDeleteConfirmDialogFor?.let { item ->
        DeleteConfirmationDialog(item, viewModel::dismissDeleteConfirmation) {
            viewModel.deleteItem(item)
            viewModel.dismissDeleteConfirmation()
        }
    }
    state.showPropertiesDialogFor?.let { PropertiesDialog(it, viewModel::dismissProperties) }
    state.copyProgress?.let { CopyProgressDialog(it) }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilesTopBar(state: FilesUiState, viewModel: FilesViewModel, onAddFolder: () -> Unit) {
    val context = LocalContext.current
    val sandboxRoot = remember { FileRepository(context.applicationContext).sandboxRoot }
    var sortMenu by remember { mutableStateOf(false) }
    var workspacesMenu by remember { mutableStateOf(false) }
    TopAppBar(
        title = {
            if (state.isSearching) {
                TextField(state.searchQuery, viewModel::setSearchQuery, placeholder = { Text("Search") }, singleLine = true)
            } else {
                Text(stringResource(R.string.app_name))
            }
        },
        actions = {
            IconButton(viewModel::toggleSearch) {
                Icon(if (state.isSearching) Icons.Rounded.Close else Icons.Rounded.Search, if (state.isSearching) "Close search" else "Search")
            }
            Box {
                IconButton({ sortMenu = true }) { Icon(Icons.AutoMirrored.Rounded.Sort, "Sort") }
                DropdownMenu(sortMenu, { sortMenu = false }) {
                    SortField.entries.forEach { field ->
                        val ascending = state.sortOption.direction == SortDirection.ASCENDING
                        DropdownMenuItem(
                            text = { Text(field.name.lowercase().replaceFirstChar { it.uppercase() }) },
                            onClick = { viewModel.setSortOption(field); sortMenu = false },
                            trailingIcon = if (state.sortOption.field == field) {
                                { Icon(if (ascending) Icons.Rounded.ArrowUpward else Icons.Rounded.ArrowDownward, if (ascending) "Ascending" else "Descending") }
                            } else null
                        )
                    }
                }
            }
            val grid = state.viewMode == ViewMode.GRID
            IconButton({ viewModel.setViewMode(if (grid) ViewMode.LIST else ViewMode.GRID) }) {
                Icon(if (grid) Icons.AutoMirrored.Rounded.ViewList else Icons.Rounded.GridView, if (grid) "List view" else "Grid view")
            }
            IconButton(viewModel::toggleShowHidden) {
                Icon(if (state.showHidden) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility, if (state.showHidden) "Hide hidden files" else "Show hidden files")
            }
            Box {
                IconButton({ workspacesMenu = true }) { Icon(Icons.Rounded.Storage, "Workspaces") }
                DropdownMenu(workspacesMenu, { workspacesMenu = false }) {
                    DropdownMenuItem(text = { Text("Workspace") }, onClick = { viewModel.navigateToSandboxDirectory(sandboxRoot); workspacesMenu = false })
                    state.mountedTrees.forEach { tree ->
                        DropdownMenuItem(
                            text = { Text(tree.displayName) },
                            onClick = { viewModel.navigateToSafTree(Uri.parse(tree.uriString), tree.displayName); workspacesMenu = false },
                            trailingIcon = { IconButton({ viewModel.removeMountedSafFolder(tree) }) { Icon(Icons.Rounded.Close, "Remove ${tree.displayName}") } }
                        )
                    }
                    DropdownMenuItem(text = { Text("Add folder") }, onClick = { onAddFolder(); workspacesMenu = false })
                }
            }
        }
    )
}

@Composable
private fun FavoriteMark(item: FileItem) {
    if (item.isFavorite) Icon(Icons.Rounded.Star, "Favourite", tint = MaterialTheme.colorScheme.tertiary)
}

/** The item's menu; each action is one of the handler classes beside this file. */
@Composable
private fun ItemMenu(
    item: FileItem,
    open: () -> Unit, copy: () -> Unit, cut: () -> Unit, rename: () -> Unit,
    delete: () -> Unit, favorite: () -> Unit, share: () -> Unit, properties: () -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton({ expanded = true }) { Icon(Icons.Rounded.MoreVert, "Options for ${item.name}") }
        DropdownMenu(expanded, { expanded = false }) {
            listOf(
                "Open" to open, "Copy" to copy, "Cut" to cut, "Rename" to rename, "Delete" to delete,
                (if (item.isFavorite) "Unfavourite" else "Favourite") to favorite, "Share" to share, "Properties" to properties
            ).forEach { (label, action) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { expanded = false; action() })
            }
        }
    }
}
