/*
 * Draws a file category as a rounded Material icon with its own fixed tint color. The tint is a
 * hard-coded color, not a MaterialTheme role, so it stays the same in light and dark mode. The
 * caller's modifier is passed straight to Icon, so the caller sets size and padding.
 */
package com.ralmelin.files.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.InsertDriveFile
import androidx.compose.material.icons.rounded.Android
import androidx.compose.material.icons.rounded.AudioFile
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.FolderZip
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material.icons.rounded.VideoFile
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.ralmelin.files.model.FileCategory

@Composable
fun FileCategoryIcon(category: FileCategory, modifier: Modifier = Modifier) {
    // Because this when is used as a value and has no else branch, it must cover every
    // FileCategory, so a new category will not compile until it gets an icon and tint here.
    val (icon, tint) = when (category) {
        // The folder tint 0xFF1976D2 is the same value as CobaltSecondary in the theme, so folders
        // match the app's secondary blue.
        FileCategory.FOLDER -> Icons.Rounded.Folder to Color(0xFF1976D2)
        FileCategory.IMAGE -> Icons.Rounded.Image to Color(0xFF2E7D32)
        FileCategory.VIDEO -> Icons.Rounded.VideoFile to Color(0xFF7B1FA2)
        FileCategory.AUDIO -> Icons.Rounded.AudioFile to Color(0xFF00838F)
        FileCategory.PDF -> Icons.Rounded.PictureAsPdf to Color(0xFFC62828)
        FileCategory.DOCUMENT -> Icons.Rounded.Description to Color(0xFF0277BD)
        FileCategory.ARCHIVE -> Icons.Rounded.FolderZip to Color(0xFFE65100)
        FileCategory.APPLICATION -> Icons.Rounded.Android to Color(0xFF43A047)
        FileCategory.GENERIC -> Icons.AutoMirrored.Rounded.InsertDriveFile to Color(0xFF546E7A)
    }
    // The category's name is used unchanged as the accessibility description, so screen readers
    // hear that raw name rather than a translated label.
    Icon(imageVector = icon, contentDescription = category.name, modifier = modifier, tint = tint)
}
