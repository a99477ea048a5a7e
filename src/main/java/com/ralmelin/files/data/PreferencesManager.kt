/*
 * Keeps user settings in one private SharedPreferences file: mounted storage trees, favorite URIs,
 * view mode, sort choice, hidden-file visibility and onboarding state. Each getter reads straight
 * from prefs and falls back to a default when the key is missing or holds an unknown value. Each
 * setter writes with apply(), so the next read sees the new value at once while the disk write
 * happens later. Mounted trees and favorites are string sets, so each change reads the whole set,
 * edits a copy and writes the whole set back.
 */
package com.ralmelin.files.data

import android.content.Context
import android.content.SharedPreferences
import com.ralmelin.files.model.SortDirection
import com.ralmelin.files.model.SortField
import com.ralmelin.files.model.SortOption
import com.ralmelin.files.model.ViewMode

class PreferencesManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("indic_files_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_MOUNTED_TREES = "mounted_trees"
        private const val KEY_FAVORITES = "favorites"
        private const val KEY_VIEW_MODE = "view_mode"
        private const val KEY_SORT_FIELD = "sort_field"
        private const val KEY_SORT_DIR = "sort_dir"
        private const val KEY_SHOW_HIDDEN = "show_hidden"
        private const val KEY_ONBOARDING_DONE = "onboarding_done"
    }

    // SAF mounted trees
    fun getMountedTrees(): List<MountedTree> {
        val set = prefs.getStringSet(KEY_MOUNTED_TREES, emptySet()) ?: emptySet()
        return set.mapNotNull {
            val parts = it.split("|", limit = 2)
            if (parts.isNotEmpty()) MountedTree(parts[0], if (parts.size > 1) parts[1] else "Storage Folder") else null
        }
    }

    fun addMountedTree(uriString: String, displayName: String) {
        val current = getMountedTrees().toMutableList()
        // Clean duplicates
        current.removeAll { it.uriString == uriString }
        // Adding a URI that is already stored replaces its old display name, so no second entry is
        // kept.
        current.add(MountedTree(uriString, displayName))
        saveMountedTrees(current)
    }

    fun removeMountedTree(uriString: String) {
        val current = getMountedTrees().filter { it.uriString != uriString }
        saveMountedTrees(current)
    }

    private fun saveMountedTrees(trees: List<MountedTree>) {
        // Each tree is stored as "uri|name". The list order is not kept, because a string set has
        // no fixed order.
        val set = trees.map { "${it.uriString}|${it.displayName}" }.toSet()
        prefs.edit().putStringSet(KEY_MOUNTED_TREES, set).apply()
    }

    // Favorites
    fun getFavorites(): Set<String> {
        return prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet()
    }

    /**
     * Returns the new state: true if the URI was just added, false if it was just removed.
     */
    fun toggleFavorite(uriString: String): Boolean {
        // Edits a copy because the set returned by getStringSet must not be changed in place.
        val favorites = getFavorites().toMutableSet()
        val isNowFav = if (favorites.contains(uriString)) {
            favorites.remove(uriString)
            false
        } else {
            favorites.add(uriString)
            true
        }
        prefs.edit().putStringSet(KEY_FAVORITES, favorites).apply()
        return isNowFav
    }

    fun isFavorite(uriString: String): Boolean {
        return getFavorites().contains(uriString)
    }

    // View Mode
    fun getViewMode(): ViewMode {
        val modeStr = prefs.getString(KEY_VIEW_MODE, ViewMode.LIST.name) ?: ViewMode.LIST.name
        return try {
            ViewMode.valueOf(modeStr)
        } catch (e: Exception) {
            ViewMode.LIST
        }
    }

    fun setViewMode(mode: ViewMode) {
        prefs.edit().putString(KEY_VIEW_MODE, mode.name).apply()
    }

    // Sorting
    fun getSortOption(): SortOption {
        val fieldStr = prefs.getString(KEY_SORT_FIELD, SortField.NAME.name) ?: SortField.NAME.name
        val dirStr = prefs.getString(KEY_SORT_DIR, SortDirection.ASCENDING.name) ?: SortDirection.ASCENDING.name
        
        val field = try {
            SortField.valueOf(fieldStr)
        } catch (e: Exception) {
            SortField.NAME
        }
        
        val dir = try {
            SortDirection.valueOf(dirStr)
        } catch (e: Exception) {
            SortDirection.ASCENDING
        }
        
        // Only the field and direction are stored. The third SortOption argument is always passed
        // as true here and is not saved by setSortOption.
        return SortOption(field, dir, true)
    }

    fun setSortOption(sortOption: SortOption) {
        prefs.edit()
            .putString(KEY_SORT_FIELD, sortOption.field.name)
            .putString(KEY_SORT_DIR, sortOption.direction.name)
            .apply()
    }

    // Show Hidden Files
    fun getShowHidden(): Boolean {
        // Defaults to false until setShowHidden has been called.
        return prefs.getBoolean(KEY_SHOW_HIDDEN, false)
    }

    fun setShowHidden(show: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_HIDDEN, show).apply()
    }

    // Onboarding done tracking
    fun isOnboardingDone(): Boolean {
        return prefs.getBoolean(KEY_ONBOARDING_DONE, false)
    }

    fun setOnboardingDone(done: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDING_DONE, done).apply()
    }
}
