/*
 * Material 3 alert dialogs for a file manager: a FileItem's properties, rename, new folder, new
 * file, delete confirmation, copy or move progress, and a storage access notice. None of these
 * dialogs removes itself; buttons and outside taps only call the caller's callbacks, so the caller
 * must stop composing a dialog to close it. The three text-entry dialogs keep their draft text and
 * error message in remembered state and revalidate on every keystroke. They trim the name before
 * passing it to onConfirm. The progress dialog has no callbacks and redraws from whatever
 * CopyProgress it is given.
 */
package com.ralmelin.files.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.files.model.CopyProgress
import com.ralmelin.files.model.FileItem

@Composable
fun PropertiesDialog(item: FileItem, onDismiss: () -> Unit) {
    // Location uses the local file's parent path, or "Internal Sandbox" when that file has no
    // parent, then the URI's path, then the whole URI string, then "Unknown". Permissions joins
    // the flags: both gives "Read Write", only write gives "Write", and neither gives "Read Only"
    // via ifEmpty. The column scrolls so that long names and paths stay reachable.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Close") } },
        title = { Row(verticalAlignment = Alignment.CenterVertically) { FileCategoryIcon(item.category, modifier = Modifier.size(28.dp)); Spacer(Modifier.width(10.dp)); Text("Properties", style = MaterialTheme.typography.titleLarge) } },
        text = { Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) { PropertyRow("Name", item.name); PropertyRow("Type", if (item.isDirectory) "Folder" else item.mimeType); PropertyRow("Size", item.formattedSize); if (item.isDirectory) PropertyRow("Contains", "${item.childrenCount} item(s)"); PropertyRow("Modified", item.formattedDate); PropertyRow("Location", item.file?.let { it.parent ?: "Internal Sandbox" } ?: item.uri?.path ?: item.uri?.toString() ?: "Unknown"); PropertyRow("Permissions", buildString { if (item.canRead) append("Read "); if (item.canWrite) append("Write") }.trim().ifEmpty { "Read Only" }) } }
    )
}

/**
 * Stacks a bold primary-colored label above its value, with 4dp of vertical padding, so the rows
 * read as separate fields.
 */
@Composable
private fun PropertyRow(label: String, value: String) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        Text(value, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * Confirming does not dismiss the dialog; the caller decides whether to close it after onConfirm.
 */
@Composable
fun RenameDialog(item: FileItem, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // remember has no key, so the field keeps its edited text across recompositions even if a
    // different item is later passed while the dialog stays composed.
    var newName by remember { mutableStateOf(item.name) }
    // The error is cleared on any non-blank edit and set when the field is blank or the confirm
    // button sees an empty trimmed name. For example, "   " shows the error, and " a.txt " is
    // confirmed as "a.txt".
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button({ val t = newName.trim(); if (t.isNotEmpty()) onConfirm(t) else error = "Name cannot be empty" }) { Text("Rename") } },
        dismissButton = { OutlinedButton(onDismiss) { Text("Cancel") } },
        title = { Text("Rename") },
        text = { Column { OutlinedTextField(newName, { newName = it; error = if (it.isBlank()) "Name cannot be empty" else null }, Modifier.fillMaxWidth(), label = { Text("New name") }, isError = error != null, supportingText = if (error != null) ({ Text(error!!) }) else null, singleLine = true) } }
    )
}

/**
 * Follows the same pattern as RenameDialog but starts empty. The "Untitled" placeholder is only a
 * hint and is never submitted; an untouched field is rejected as empty.
 */
@Composable
fun CreateFolderDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var folderName by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button({ val t = folderName.trim(); if (t.isNotEmpty()) onConfirm(t) else error = "Folder name cannot be empty" }) { Text("Create") } },
        dismissButton = { OutlinedButton(onDismiss) { Text("Cancel") } },
        title = { Text("New Folder") },
        text = { Column { OutlinedTextField(folderName, { folderName = it; error = if (it.isBlank()) "Folder name cannot be empty" else null }, Modifier.fillMaxWidth(), label = { Text("Folder name") }, placeholder = { Text("Untitled") }, isError = error != null, supportingText = if (error != null) ({ Text(error!!) }) else null, singleLine = true) } }
    )
}

/**
 * On confirm, a trimmed name without any dot gets ".txt" appended, so "notes" becomes "notes.txt".
 * "archive.tar" and ".bashrc" pass unchanged. The content is passed untrimmed and may be empty. It
 * is never validated and shows three to five lines.
 */
@Composable
fun CreateFileDialog(onDismiss: () -> Unit, onConfirm: (String, String) -> Unit) {
    var fileName by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button({ var t = fileName.trim(); if (t.isNotEmpty()) { if (!t.contains('.')) t += ".txt"; onConfirm(t, content) } else error = "File name cannot be empty" }) { Text("Create") } },
        dismissButton = { OutlinedButton(onDismiss) { Text("Cancel") } },
        title = { Text("New File") },
        text = { Column { OutlinedTextField(fileName, { fileName = it; error = if (it.isBlank()) "File name cannot be empty" else null }, Modifier.fillMaxWidth(), label = { Text("File name") }, placeholder = { Text("notes.txt") }, isError = error != null, supportingText = if (error != null) ({ Text(error!!) }) else null, singleLine = true); Spacer(Modifier.height(8.dp)); OutlinedTextField(content, { content = it }, Modifier.fillMaxWidth(), label = { Text("Content") }, placeholder = { Text("Optional text") }, singleLine = false, maxLines = 5, minLines = 3) } }
    )
}

/**
 * The confirm button uses the theme's error colors to mark the action as destructive. The message
 * wording changes for folders, and onConfirm is wired directly with no further check.
 */
@Composable
fun DeleteConfirmationDialog(item: FileItem, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onConfirm, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError)) { Text("Delete") } },
        dismissButton = { OutlinedButton(onDismiss) { Text("Cancel") } },
        icon = { Icon(Icons.Default.Delete, contentDescription = null) },
        title = { Text("Delete ${item.name}?") },
        text = { Text("Are you sure you want to permanently delete this ${if (item.isDirectory) "folder and all of its items" else "file"}?\n\nThis action cannot be undone.", style = MaterialTheme.typography.bodyMedium) }
    )
}

/**
 * The dialog is driven entirely by the progress passed in, so the caller recomposes it with new
 * values as the copy advances.
 */
@Composable
fun CopyProgressDialog(progress: CopyProgress) {
    // The empty onDismissRequest and empty confirmButton leave the user no way to close the
    // dialog. The percentage is read as a 0..1 fraction, and toInt truncates, so 0.456 shows "45%
    // completed".
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text(if (progress.isMoving) "Moving..." else "Copying...") },
        text = { Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) { Text(progress.fileName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold); Spacer(Modifier.height(12.dp)); LinearProgressIndicator(progress = { progress.percentage }, modifier = Modifier.fillMaxWidth()); Spacer(Modifier.height(8.dp)); Text("${(progress.percentage * 100).toInt()}% completed", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) } }
    )
}

/**
 * Both the button and an outside tap or back press call the same onDismiss.
 */
@Composable
fun OnboardingSafDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onDismiss) { Text("Got it") } },
        icon = { Icon(Icons.Default.Info, contentDescription = null) },
        title = { Text("Storage Access") },
        text = { Text("To manage files, grant access to a folder when prompted.") }
    )
}
