/*
 * Holds the file browser's screen state in one StateFlow and turns user actions into navigation,
 * listing, sorting, favorites, mounted-folder and file operations. The location is a breadcrumb
 * list whose last entry is either a sandbox directory path or a storage-access tree URI.
 * Navigation methods rewrite that list and call loadItems, which lists the last crumb through the
 * repository, marks favorites, then calls applySortAndFilter to derive filteredItems from items,
 * searchQuery and sortOption. Settings are read from the preferences store at construction and
 * written back when changed, while long operations run in viewModelScope and report through
 * userMessage.
 */
package com.ralmelin.files.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.files.data.FileRepository
import com.ralmelin.files.data.MountedTree
import com.ralmelin.files.data.PreferencesManager
import com.ralmelin.files.model.Breadcrumb
import com.ralmelin.files.model.ClipboardItem
import com.ralmelin.files.model.CopyProgress
import com.ralmelin.files.model.FileItem
import com.ralmelin.files.model.SortDirection
import com.ralmelin.files.model.SortField
import com.ralmelin.files.model.SortOption
import com.ralmelin.files.model.ViewMode
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so the repository and preferences store can be built from the
 * Application, and all state changes go through _uiState.update.
 */
class FilesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = FileRepository(application)
    private val prefs = PreferencesManager(application)

    /**
     * Written only through update, so each change is an atomic copy of the whole state and
     * collectors of uiState see every step.
     */
    private val _uiState = MutableStateFlow(FilesUiState())
    val uiState: StateFlow<FilesUiState> = _uiState.asStateFlow()

    init {
        // Load settings
        val viewMode = prefs.getViewMode()
        val sortOption = prefs.getSortOption()
        val showHidden = prefs.getShowHidden()
        val mounted = prefs.getMountedTrees()
        val favs = prefs.getFavorites()
        // Stored as "done", so the state flag is its inverse: isOnboarding stays true until
        // completeOnboarding persists the flag.
        val isOnboardingDone = prefs.isOnboardingDone()

        // Settings are applied before the first navigation because loadItems reads showHidden from
        // this state.
        _uiState.update {
            it.copy(
                viewMode = viewMode,
                sortOption = sortOption,
                showHidden = showHidden,
                mountedTrees = mounted,
                favorites = favs,
                isOnboarding = !isOnboardingDone
            )
        }

        // Start at Sandbox Workspace
        navigateToSandboxDirectory(repository.sandboxRoot)
    }

    fun completeOnboarding() {
        prefs.setOnboardingDone(true)
        _uiState.update { it.copy(isOnboarding = false) }
    }

    fun setTab(tabIndex: Int) {
        _uiState.update { it.copy(currentTab = tabIndex) }
        // Entering tab 1 rebuilds favoritesItems, so it reflects favorites toggled or files
        // changed since the last visit.
        if (tabIndex == 1) {
            refreshFavorites()
        }
    }

    fun navigateToSandboxDirectory(directory: File) {
        val rootPath = repository.sandboxRoot.absolutePath
        val currentPath = directory.absolutePath
        // For root "/r" and directory "/r/docs/notes", relPath is "/docs/notes" and relParts is
        // ["docs", "notes"], giving crumbs Workspace (/r), docs (/r/docs) and notes
        // (/r/docs/notes).
        val relPath = currentPath.removePrefix(rootPath)
        val relParts = relPath.split(File.separatorChar).filter { it.isNotBlank() }

        val crumbs = mutableListOf<Breadcrumb>()
        crumbs.add(Breadcrumb("Workspace", rootPath, isTreeUri = false))

        var accumPath = rootPath
        for (part in relParts) {
            accumPath += File.separator + part
            crumbs.add(Breadcrumb(part, accumPath, isTreeUri = false))
        }

        // Every directory change clears the search, so filteredItems for the new folder starts
        // unfiltered.
        _uiState.update { it.copy(breadcrumbs = crumbs, searchQuery = "", isSearching = false, isLoading = true) }
        loadItems()
    }

    fun navigateToSafTree(treeUri: Uri, title: String) {
        // The tree root becomes the only crumb, so at this level navigateBack has no parent crumb
        // and returns false.
        val crumbs = listOf(Breadcrumb(title, treeUri.toString(), isTreeUri = true))
        _uiState.update { it.copy(breadcrumbs = crumbs, searchQuery = "", isSearching = false, isLoading = true) }
        loadItems()
    }

    fun navigateToBreadcrumb(index: Int) {
        val currentCrumbs = _uiState.value.breadcrumbs
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= currentCrumbs.size) return

        val crumb = currentCrumbs[index]
        if (crumb.isTreeUri) {
            // Tree crumbs are only truncated: with [Tree, A, B] and index 1 the list becomes
            // [Tree, A].
            val newCrumbs = currentCrumbs.take(index + 1)
            _uiState.update { it.copy(breadcrumbs = newCrumbs) }
            loadItems()
        } else {
            // Sandbox crumbs are rebuilt from the path, which also drops deeper crumbs and clears
            // the search.
            navigateToSandboxDirectory(File(crumb.pathOrUri))
        }
    }

    /**
     * Back is consumed in a fixed order (search first, then a non-zero tab, then the parent
     * crumb), and false means there was nothing left to undo.
     */
    fun navigateBack(): Boolean {
        val currentCrumbs = _uiState.value.breadcrumbs
        if (_uiState.value.isSearching) {
            setSearchQuery("")
            return true
        }
        if (_uiState.value.currentTab != 0) {
            setTab(0)
            return true
        }
        if (currentCrumbs.size > 1) {
            // The second-to-last crumb is the parent of the current folder.
            navigateToBreadcrumb(currentCrumbs.size - 2)
            return true
        }
        return false
    }

    fun onFolderClick(item: FileItem) {
        // Non-directories are ignored here.
        if (!item.isDirectory) return

        // A non-null file marks a sandbox entry, so the crumbs are rebuilt from its path;
        // otherwise the entry's own URI is pushed as a tree crumb.
        if (item.file != null) {
            navigateToSandboxDirectory(item.file)
        } else {
            val newCrumbs = _uiState.value.breadcrumbs + Breadcrumb(item.name, item.uri.toString(), isTreeUri = true)
            _uiState.update { it.copy(breadcrumbs = newCrumbs) }
            loadItems()
        }
    }

    fun loadItems() {
        // The crumb is captured before launching so the finished listing can be compared against
        // whatever location is current then.
        val currentCrumb = _uiState.value.breadcrumbs.lastOrNull() ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            
            // The crumb kind picks the listing source, and hidden entries are filtered at this
            // step, not in applySortAndFilter.
            val items = if (currentCrumb.isTreeUri) {
                val treeUri = Uri.parse(currentCrumb.pathOrUri)
                repository.listSafFiles(treeUri, _uiState.value.showHidden)
            } else {
                val dir = File(currentCrumb.pathOrUri)
                repository.listSandboxFiles(dir, _uiState.value.showHidden)
            }

            // A listing that finishes after the user has moved on to another folder is dropped.
            if (_uiState.value.breadcrumbs.lastOrNull() != currentCrumb) return@launch

            // Update favorite indicators
            val favs = prefs.getFavorites()
            // Favorites are keyed by the URI string of each item.
            val mappedItems = items.map { it.copy(isFavorite = favs.contains(it.uri.toString())) }

            _uiState.update { it.copy(items = mappedItems, isLoading = false) }
            applySortAndFilter()
        }
    }

    /**
     * Rebuilds filteredItems from the stored items, so a search or sort change reorders without
     * listing the folder again.
     */
    private fun applySortAndFilter() {
        val state = _uiState.value
        val query = state.searchQuery.trim()

        // The query is trimmed and compared case-insensitively, so "  rep " matches "Report.pdf".
        var list = if (query.isNotEmpty()) {
            state.items.filter { it.name.contains(query, ignoreCase = true) }
        } else {
            state.items
        }

        val sortOpt = state.sortOption
        list = list.sortedWith { a, b ->
            // Folders always come first if enabled
            if (sortOpt.foldersFirst && a.isDirectory != b.isDirectory) {
                // This return skips the direction flip below, so folders stay first in descending
                // order too.
                return@sortedWith if (a.isDirectory) -1 else 1
            }

            // DATE and SIZE compare numbers, and TYPE compares the extension ignoring case;
            // sortedWith is stable, so ties keep their listing order.
            val diff = when (sortOpt.field) {
                SortField.NAME -> a.name.compareTo(b.name, ignoreCase = true)
                SortField.DATE -> a.lastModified.compareTo(b.lastModified)
                SortField.SIZE -> a.size.compareTo(b.size)
                SortField.TYPE -> a.extension.compareTo(b.extension, ignoreCase = true)
            }

            // Descending negates the difference: names "a" and "b" compare negative ascending and
            // positive descending.
            if (sortOpt.direction == SortDirection.ASCENDING) diff else -diff
        }

        _uiState.update { it.copy(filteredItems = list) }
    }

    fun setSearchQuery(query: String) {
        // isSearching follows the query, so setting an empty query also ends search mode.
        _uiState.update { it.copy(searchQuery = query, isSearching = query.isNotEmpty()) }
        applySortAndFilter()
    }

    fun toggleSearch() {
        val isSearching = !_uiState.value.isSearching
        // Turning search off clears the query, while turning it on keeps any existing query.
        _uiState.update { it.copy(isSearching = isSearching, searchQuery = if (!isSearching) "" else it.searchQuery) }
        applySortAndFilter()
    }

    fun setViewMode(mode: ViewMode) {
        // Only the layout changes, so no reload or re-sort is needed.
        prefs.setViewMode(mode)
        _uiState.update { it.copy(viewMode = mode) }
    }

    fun setSortOption(field: SortField) {
        val currentSort = _uiState.value.sortOption
        // Choosing the current field flips its direction (NAME ascending becomes NAME descending),
        // while a new field starts ascending.
        val newDirection = if (currentSort.field == field) {
            if (currentSort.direction == SortDirection.ASCENDING) SortDirection.DESCENDING else SortDirection.ASCENDING
        } else {
            SortDirection.ASCENDING
        }
        // copy keeps the existing foldersFirst setting.
        val newSort = currentSort.copy(field = field, direction = newDirection)
        prefs.setSortOption(newSort)
        _uiState.update { it.copy(sortOption = newSort) }
        applySortAndFilter()
    }

    fun toggleShowHidden() {
        val newValue = !_uiState.value.showHidden
        prefs.setShowHidden(newValue)
        _uiState.update { it.copy(showHidden = newValue) }
        // A full reload is needed because hidden entries are dropped by the repository when it
        // lists.
        loadItems()
    }

    fun toggleFavorite(item: FileItem) {
        // The returned boolean is the item's new favorite state, applied to matching items below.
        val isFav = prefs.toggleFavorite(item.uri.toString())
        val updatedFavs = prefs.getFavorites()
        _uiState.update { state ->
            state.copy(
                favorites = updatedFavs,
                items = state.items.map {
                    // Items are matched by URI, so every entry with that URI gets the new flag.
                    if (it.uri == item.uri) it.copy(isFavorite = isFav) else it
                }
            )
        }
        applySortAndFilter()
        // favoritesItems is refreshed even when another tab is showing.
        refreshFavorites()
    }

    private fun refreshFavorites() {
        viewModelScope.launch {
            val favs = prefs.getFavorites()
            val allFavItems = mutableListOf<FileItem>()
            // Scan sandbox recursively to resolve favorited files
            scanFavorites(favs, allFavItems, repository.sandboxRoot)
            _uiState.update { it.copy(favoritesItems = allFavItems) }
        }
    }

    /**
     * Walks depth-first and checks each entry, directories included, before descending; a null
     * from listFiles skips that directory.
     */
    private fun scanFavorites(favs: Set<String>, allFavItems: MutableList<FileItem>, dir: File) {
        dir.listFiles()?.forEach { file ->
            val uriStr = Uri.fromFile(file).toString()
            if (favs.contains(uriStr)) {
                allFavItems.add(
                    FileItem(
                        name = file.name,
                        uri = Uri.fromFile(file),
                        file = file,
                        isDirectory = file.isDirectory,
                        size = if (file.isDirectory) 0L else file.length(),
                        lastModified = file.lastModified(),
                        mimeType = FileRepository.getMimeType(file.name),
                        isFavorite = true
                    )
                )
            }
            if (file.isDirectory) {
                scanFavorites(favs, allFavItems, file)
            }
        }
    }

    // --- External SAF Folders ---

    fun addMountedSafFolder(uri: Uri) {
        // Any failure, including a refused permission grant, aborts before the tree is saved and
        // is reported as a message.
        try {
            val context = getApplication<Application>()
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // Taking the persistable grant keeps access to the tree after the app restarts.
            context.contentResolver.takePersistableUriPermission(uri, flags)

            // A last segment such as "primary:Documents" yields "Documents", and "Folder" is used
            // when there is no segment.
            val displayName = uri.lastPathSegment?.substringAfterLast(':') ?: "Folder"
            prefs.addMountedTree(uri.toString(), displayName)
            
            // The list is re-read from prefs so the state matches what was stored.
            _uiState.update { it.copy(mountedTrees = prefs.getMountedTrees()) }
            navigateToSafTree(uri, displayName)
            showMessage("Mounted folder: $displayName")
        } catch (e: Exception) {
            showMessage("Error accessing folder: ${e.message}")
        }
    }

    fun removeMountedSafFolder(tree: MountedTree) {
        // The saved entry and its persisted grant are removed; the current breadcrumbs are left
        // unchanged, even if they point into this tree.
        prefs.removeMountedTree(tree.uriString)
        // A failed release is ignored, so the entry is still removed and the message still shown.
        runCatching {
            getApplication<Application>().contentResolver.releasePersistableUriPermission(
                Uri.parse(tree.uriString),
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        _uiState.update { it.copy(mountedTrees = prefs.getMountedTrees()) }
        showMessage("Removed ${tree.displayName} from workspaces")
    }

    // --- CRUD Operations ---

    fun createDirectory(name: String) {
        // The parent is the current crumb's path or tree URI string, passed unchanged to the
        // repository.
        val currentCrumb = _uiState.value.breadcrumbs.lastOrNull() ?: return
        viewModelScope.launch {
            val res = repository.createDirectory(currentCrumb.pathOrUri, name)
            if (res.isSuccess) {
                showMessage("Folder '$name' created")
                // Only a successful creation reloads the listing, and a failure only reports the
                // error text.
                loadItems()
            } else {
                showMessage("Error creating folder: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    fun createFile(name: String, content: String) {
        val currentCrumb = _uiState.value.breadcrumbs.lastOrNull() ?: return
        viewModelScope.launch {
            val res = repository.createFile(currentCrumb.pathOrUri, name, content)
            if (res.isSuccess) {
                showMessage("File '$name' created")
                loadItems()
            } else {
                showMessage("Error creating file: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    fun renameItem(item: FileItem, newName: String) {
        viewModelScope.launch {
            // The rename works on the item itself, yet the reload lists the current crumb.
            val res = repository.renameItem(item, newName)
            if (res.isSuccess) {
                showMessage("Renamed to '$newName'")
                loadItems()
            } else {
                showMessage("Rename failed: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    fun deleteItem(item: FileItem) {
        viewModelScope.launch {
            // On success the listing is reloaded so the deleted entry disappears.
            val res = repository.deleteItem(item)
            if (res.isSuccess) {
                showMessage("Deleted '${item.name}'")
                loadItems()
            } else {
                showMessage("Delete failed: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    // --- Clipboard & Copy/Move ---

    fun copyItem(item: FileItem, isCut: Boolean = false) {
        // The clipboard holds one item; copying again replaces the previous one, and isCut decides
        // between a move and a copy at paste time.
        _uiState.update {
            it.copy(clipboardItem = ClipboardItem(item, isCut))
        }
        showMessage(if (isCut) "Cut '${item.name}'" else "Copied '${item.name}'")
    }

    fun cancelClipboard() {
        _uiState.update { it.copy(clipboardItem = null) }
    }

    fun pasteClipboard() {
        // Pasting needs both a clipboard item and a current location, which is used as the
        // destination.
        val clip = _uiState.value.clipboardItem ?: return
        val currentCrumb = _uiState.value.breadcrumbs.lastOrNull() ?: return

        viewModelScope.launch {
            // Progress starts at 0 of the item's size so the indicator shows before the repository
            // reports anything.
            _uiState.update {
                it.copy(
                    copyProgress = CopyProgress(
                        fileName = clip.item.name,
                        bytesProcessed = 0L,
                        totalBytes = clip.item.size,
                        isMoving = clip.isCut
                    )
                )
            }

            val res = repository.copyOrMoveItem(
                clip.item,
                currentCrumb.pathOrUri,
                clip.isCut
            ) { progress ->
                _uiState.update { it.copy(copyProgress = progress) }
            }

            // The clipboard and progress are cleared whether the operation succeeded or failed, so
            // a retry needs a new copy or cut.
            _uiState.update { it.copy(clipboardItem = null, copyProgress = null) }

            if (res.isSuccess) {
                val op = if (clip.isCut) "Moved" else "Copied"
                showMessage("$op '${clip.item.name}'")
                loadItems()
            } else {
                showMessage("Operation failed: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    // --- Selection & Properties ---

    fun openProperties(item: FileItem) {
        // A non-null item opens the properties dialog for it, and dismissProperties closes it by
        // setting null.
        _uiState.update { it.copy(showPropertiesDialogFor = item) }
    }

    fun dismissProperties() {
        _uiState.update { it.copy(showPropertiesDialogFor = null) }
    }

    fun openRename(item: FileItem) {
        _uiState.update { it.copy(showRenameDialogFor = item) }
    }

    fun dismissRename() {
        _uiState.update { it.copy(showRenameDialogFor = null) }
    }

    fun openDeleteConfirmation(item: FileItem) {
        _uiState.update { it.copy(showDeleteConfirmDialogFor = item) }
    }

    fun dismissDeleteConfirmation() {
        _uiState.update { it.copy(showDeleteConfirmDialogFor = null) }
    }

    fun showCreateFolder(show: Boolean) {
        _uiState.update { it.copy(showCreateFolderDialog = show) }
    }

    fun showCreateFile(show: Boolean) {
        _uiState.update { it.copy(showCreateFileDialog = show) }
    }

    fun showMessage(msg: String) {
        // A new message replaces any unseen one and stays until clearMessage sets it to null.
        _uiState.update { it.copy(userMessage = msg) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(userMessage = null) }
    }

    fun getShareIntent(item: FileItem): Intent {
        // Builds nothing itself; the repository constructs the share intent for the item.
        return repository.getShareIntent(item)
    }

    fun getViewIntent(item: FileItem): Intent {
        return repository.getViewIntent(item)
    }
}
