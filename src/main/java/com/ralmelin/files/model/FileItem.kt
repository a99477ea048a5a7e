package com.ralmelin.files.model

import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A file or folder of the Workspace (file set) or of a mounted tree (file null, uri a document URI).
 */
data class FileItem(
    val name: String,
    val uri: Uri?,
    val file: File?,
    val isDirectory: Boolean,
    val size: Long = 0L,
    val lastModified: Long = 0L,
    val mimeType: String = "*/*",
    val canRead: Boolean = true,
    val canWrite: Boolean = true,
    val childrenCount: Int = 0,
    val isFavorite: Boolean = false
) {
    /** The text after the last dot, lower-cased; empty for folders and names without a dot. */
    val extension: String
        get() = if (isDirectory) "" else name.substringAfterLast('.', "").lowercase()

    val category: FileCategory
        get() = when {
            isDirectory -> FileCategory.FOLDER
            mimeType.startsWith("image/") -> FileCategory.IMAGE
            mimeType.startsWith("video/") -> FileCategory.VIDEO
            mimeType.startsWith("audio/") -> FileCategory.AUDIO
            extension == "pdf" -> FileCategory.PDF
            extension in setOf("txt", "md", "doc", "docx", "odt", "rtf", "json", "xml", "html", "htm", "csv") -> FileCategory.DOCUMENT
            extension in setOf("zip", "rar", "7z", "tar", "gz") -> FileCategory.ARCHIVE
            extension == "apk" -> FileCategory.APPLICATION
            else -> FileCategory.GENERIC
        }

    val formattedSize: String
        get() {
            if (size < 1024) return "$size B"
            val units = listOf("KB", "MB", "GB", "TB")
            var value = size / 1024.0
            var unit = 0
            while (value >= 1024 && unit < units.lastIndex) {
                value /= 1024
                unit++
            }
            return String.format(Locale.US, "%.1f %s", value, units[unit])
        }

    val formattedDate: String
        get() = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(lastModified))
}
