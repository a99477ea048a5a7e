/*
 * Wraps file operations for two kinds of location, local java.io paths and Storage Access
 * Framework tree URIs, and turns what it finds into FileItem values. Each mutating call takes the
 * parent location as a String and picks a branch by whether it starts with "/": paths go through
 * File, and anything else is parsed as a tree URI and resolved through DocumentFile. Listing,
 * creation, rename, delete and copy run on Dispatchers.IO, and the create, rename, delete and copy
 * calls catch exceptions and return them as Result failures. copyOrMoveItem relies on
 * getUniqueCopyName and deleteItem, and the intent builders turn local files into FileProvider
 * content URIs that other apps can open.
 */
package com.ralmelin.files.data

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.ralmelin.files.model.CopyProgress
import com.ralmelin.files.model.FileItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class FileRepository(private val context: Context) {

    /**
     * Taken once from the context and used for raw byte streams on SAF URIs in createFile and
     * copyOrMoveItem.
     */
    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Default sandbox workspace folder, created and populated on first access.
     */
    val sandboxRoot: File by lazy {
        // App-specific external storage can be unavailable, in which case getExternalFilesDir
        // returns null and the workspace falls back to internal storage.
        val baseDir = context.getExternalFilesDir(null) ?: context.filesDir
        val workspaceDir = File(baseDir, "Workspace")
        // Seeding happens only when the Workspace folder is missing, so an existing but emptied
        // folder is not refilled. Because the value is lazy, this check runs once per repository
        // instance, on first access.
        if (!workspaceDir.exists()) {
            workspaceDir.mkdirs()
            initializeDefaultWorkspace(workspaceDir)
        }
        workspaceDir
    }

    /**
     * Creates two subfolders with one text file each, and the exists checks keep any file already
     * at those paths from being overwritten.
     */
    private fun initializeDefaultWorkspace(root: File) {
        val documents = File(root, "Documents")
        documents.mkdirs()

        val smokeTestFolder = File(root, "Smoke_Test_Folder")
        smokeTestFolder.mkdirs()

        val defaultText = File(documents, "welcome.txt")
        if (!defaultText.exists()) {
            defaultText.writeText("Welcome to Indic Files!\nA cobalt file workspace designed for privacy, performance, and simplicity.\n")
        }

        val smokeTestText = File(smokeTestFolder, "test_sample.txt")
        if (!smokeTestText.exists()) {
            smokeTestText.writeText("This is a sample file in the dedicated smoke test folder.\nUse it to test rename, copy, move, and deletion.\n")
        }
    }

    /**
     * Lists files in the sandbox workspace.
     */
    suspend fun listSandboxFiles(directory: File, showHidden: Boolean): List<FileItem> = withContext(Dispatchers.IO) {
        // listFiles returns null when the path is not a readable directory or an I/O error occurs,
        // and that case yields an empty list rather than an error. Entries keep the order in which
        // the file system returns them.
        val childFiles = directory.listFiles() ?: emptyArray()
        childFiles
            .filter { showHidden || !it.name.startsWith(".") }
            .map { file ->
                val childrenCount = if (file.isDirectory) file.listFiles()?.size ?: 0 else 0
                // childrenCount counts every entry of a subdirectory, hidden ones included,
                // whatever showHidden says. Files take their size from length(), and directories
                // report 0.
                FileItem(
                    name = file.name,
                    uri = Uri.fromFile(file),
                    file = file,
                    isDirectory = file.isDirectory,
                    size = if (file.isDirectory) 0L else file.length(),
                    lastModified = file.lastModified(),
                    mimeType = getMimeType(file.name),
                    canRead = file.canRead(),
                    canWrite = file.canWrite(),
                    childrenCount = childrenCount
                )
            }
    }

    /**
     * Lists files via Storage Access Framework DocumentFile tree URI.
     */
    suspend fun listSafFiles(treeUri: Uri, showHidden: Boolean): List<FileItem> = withContext(Dispatchers.IO) {
        // fromTreeUri yields null for a URI it cannot treat as a tree, and the listing is then
        // empty.
        val rootDocument = DocumentFile.fromTreeUri(context, treeUri) ?: return@withContext emptyList()
        val childrenDocs = rootDocument.listFiles()
        // A document with a null name passes the hidden filter, because it is tested as an empty
        // string, and is shown as Unnamed. The MIME type prefers the provider's own and falls back
        // to the extension table. Each subdirectory costs one extra listFiles query just to fill
        // childrenCount.
        childrenDocs
            .filter { showHidden || !(it.name ?: "").startsWith(".") }
            .map { doc ->
                val docName = doc.name ?: "Unnamed"
                FileItem(
                    name = docName,
                    uri = doc.uri,
                    file = null,
                    isDirectory = doc.isDirectory,
                    size = if (doc.isDirectory) 0L else doc.length(),
                    lastModified = doc.lastModified(),
                    mimeType = doc.type ?: getMimeType(doc.name ?: ""),
                    canRead = doc.canRead(),
                    canWrite = doc.canWrite(),
                    childrenCount = if (doc.isDirectory) doc.listFiles().size else 0
                )
            }
    }

    /**
     * Creates a folder inside the given directory path or tree URI.
     */
    suspend fun createDirectory(parentUriOrPath: String, name: String): Result<FileItem> = withContext(Dispatchers.IO) {
        try {
            // A leading slash marks an absolute file system path, and every other string is parsed
            // as a SAF tree URI.
            if (parentUriOrPath.startsWith("/")) {
                val parent = File(parentUriOrPath)
                val newDir = File(parent, name)
                // An existing entry of either kind blocks creation, so a plain file with the same
                // name also produces this failure.
                if (newDir.exists()) {
                    return@withContext Result.failure(Exception("A folder named '$name' already exists"))
                }
                // mkdirs also creates any missing parents and returns false when the folder could
                // not be made. Only the name, URI, file and flags are set here, and the other
                // FileItem fields keep their defaults.
                if (newDir.mkdirs()) {
                    Result.success(
                        FileItem(
                            name = newDir.name,
                            uri = Uri.fromFile(newDir),
                            file = newDir,
                            isDirectory = true,
                            canRead = true,
                            canWrite = true
                        )
                    )
                } else {
                    Result.failure(Exception("Failed to create folder '$name'"))
                }
            } else {
                val treeUri = Uri.parse(parentUriOrPath)
                // A string that does not resolve to a tree document ends in a failure instead of
                // an exception.
                val parentDoc = DocumentFile.fromTreeUri(context, treeUri) ?: return@withContext Result.failure(Exception("Invalid parent folder URI"))
                val newDocDir = parentDoc.createDirectory(name) ?: return@withContext Result.failure(Exception("Storage provider denied creating folder"))
                // The provider may adjust the requested name, so the result uses the created
                // document's name when one is reported.
                Result.success(
                    FileItem(
                        name = newDocDir.name ?: name,
                        uri = newDocDir.uri,
                        file = null,
                        isDirectory = true,
                        canRead = true,
                        canWrite = true
                    )
                )
            }
        } catch (e: Exception) {
            // Exceptions from File or from the provider become failure results instead of escaping
            // the coroutine.
            Result.failure(e)
        }
    }

    /**
     * Creates a file inside the given directory and writes the given content string.
     */
    suspend fun createFile(parentUriOrPath: String, name: String, content: String): Result<FileItem> = withContext(Dispatchers.IO) {
        try {
            if (parentUriOrPath.startsWith("/")) {
                val parent = File(parentUriOrPath)
                val newFile = File(parent, name)
                // As with folders, any existing entry of that name blocks the write, so content is
                // never written over an existing file.
                if (newFile.exists()) {
                    return@withContext Result.failure(Exception("A file named '$name' already exists"))
                }
                // writeText encodes with UTF-8 and creates the file, and size and lastModified are
                // read back afterwards.
                newFile.writeText(content)
                Result.success(
                    FileItem(
                        name = newFile.name,
                        uri = Uri.fromFile(newFile),
                        file = newFile,
                        isDirectory = false,
                        size = newFile.length(),
                        lastModified = newFile.lastModified(),
                        mimeType = getMimeType(newFile.name),
                        canRead = true,
                        canWrite = true
                    )
                )
            } else {
                val treeUri = Uri.parse(parentUriOrPath)
                val parentDoc = DocumentFile.fromTreeUri(context, treeUri) ?: return@withContext Result.failure(Exception("Invalid parent folder URI"))
                val mimeType = getMimeType(name)
                val newDocFile = parentDoc.createFile(mimeType, name) ?: return@withContext Result.failure(Exception("Storage provider denied creating file"))
                
                // Write content to output stream
                contentResolver.openOutputStream(newDocFile.uri)?.use { os ->
                    os.write(content.toByteArray())
                }
                
                // The bytes are UTF-8 from toByteArray, and use closes the stream before the
                // length is queried.
                Result.success(
                    FileItem(
                        name = newDocFile.name ?: name,
                        uri = newDocFile.uri,
                        file = null,
                        isDirectory = false,
                        size = newDocFile.length(),
                        lastModified = newDocFile.lastModified(),
                        mimeType = mimeType,
                        canRead = true,
                        canWrite = true
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Renames file or directory.
     */
    suspend fun renameItem(item: FileItem, newName: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A non-null file selects the local branch, and otherwise the item is treated as a SAF
            // document addressed by its URI.
            if (item.file != null) {
                val parent = item.file.parentFile ?: return@withContext Result.failure(Exception("No parent directory"))
                // The new name is resolved in the same parent, so this renames in place and never
                // moves the item to another folder.
                val newFile = File(parent, newName)
                if (newFile.exists()) {
                    return@withContext Result.failure(Exception("An item named '$newName' already exists"))
                }
                if (item.file.renameTo(newFile)) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Failed to rename file"))
                }
            } else {
                val uri = item.uri ?: return@withContext Result.failure(Exception("Missing item URI"))
                // The item's URI is resolved as a tree URI here, whereas deleteItem resolves it as
                // a single document.
                val docFile = DocumentFile.fromTreeUri(context, uri) ?: return@withContext Result.failure(Exception("Cannot resolve document"))
                if (docFile.renameTo(newName)) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Provider denied renaming"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes an item; local directories are deleted recursively.
     */
    suspend fun deleteItem(item: FileItem): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (item.file != null) {
                // deleteRecursively removes children first and returns false if any entry could
                // not be deleted, in which case part of the tree may already be gone.
                val success = if (item.file.isDirectory) {
                    item.file.deleteRecursively()
                } else {
                    item.file.delete()
                }
                if (success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Failed to delete file"))
                }
            } else {
                val uri = item.uri ?: return@withContext Result.failure(Exception("Missing item URI"))
                // The URI is resolved as a single document, and the provider may refuse the delete
                // by reporting false.
                val docFile = DocumentFile.fromSingleUri(context, uri) ?: return@withContext Result.failure(Exception("Cannot resolve document"))
                if (docFile.delete()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Provider denied deletion"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Copies or moves file to new destination folder path.
     * [onProgress] callback reports processed bytes.
     */
    suspend fun copyOrMoveItem(
        source: FileItem,
        destinationDirUriOrPath: String,
        isMove: Boolean,
        onProgress: (CopyProgress) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The destination kind is chosen the same way as elsewhere, so local and SAF sources
            // and destinations can be combined in any pairing.
            val isDestinationFile = destinationDirUriOrPath.startsWith("/")
            
            // Copies get a unique name; moves keep the original name
            val destName = if (isMove) source.name else getUniqueCopyName(source.name, destinationDirUriOrPath)
            // Only local destinations are checked for a name clash before a move. For a tree URI,
            // the provider's createFile decides how a duplicate name is handled.
            if (isMove && isDestinationFile && File(destinationDirUriOrPath, destName).exists()) {
                return@withContext Result.failure(Exception("An item named '$destName' already exists"))
            }
            
            // Every source, local or SAF, is read as a plain byte stream, so a move is a copy
            // followed by deleteItem rather than a rename.
            val sourceInputStream: InputStream? = if (source.file != null) {
                FileInputStream(source.file)
            } else {
                val sourceUri = source.uri ?: return@withContext Result.failure(Exception("Missing source URI"))
                contentResolver.openInputStream(sourceUri)
            }
            
            if (sourceInputStream == null) {
                return@withContext Result.failure(Exception("Cannot open source file"))
            }
            
            val outputStream: OutputStream?
            val destFile: File?
            
            if (isDestinationFile) {
                val parentDir = File(destinationDirUriOrPath)
                destFile = File(parentDir, destName)
                // If opening the output fails, the source stream that is already open is closed
                // before the exception is rethrown to the outer catch.
                outputStream = try { FileOutputStream(destFile) } catch (e: Exception) { sourceInputStream.close(); throw e }
            } else {
                destFile = null
                val treeUri = Uri.parse(destinationDirUriOrPath)
                // Each early return in this branch closes the source stream first, because use has
                // not yet taken ownership of it.
                val parentDoc = DocumentFile.fromTreeUri(context, treeUri) ?: run { sourceInputStream.close(); return@withContext Result.failure(Exception("Invalid destination folder")) }
                val newDoc = parentDoc.createFile(source.mimeType, destName) ?: run { sourceInputStream.close(); return@withContext Result.failure(Exception("Failed to create destination file")) }
                outputStream = contentResolver.openOutputStream(newDoc.uri)
            }
            
            if (outputStream == null) {
                sourceInputStream.close()
                return@withContext Result.failure(Exception("Cannot open destination stream"))
            }
            
            // The buffer holds 64 KiB, so a 150 KiB file takes at least three reads, and each read
            // is followed by a progress report.
            val bufferSize = 64 * 1024 // 64 KB buffer
            val buffer = ByteArray(bufferSize)
            var bytesCopied = 0L
            // An empty source size becomes 1, so the reported total is never zero, and the copied
            // count can then exceed that total.
            val fileSize = if (source.size > 0) source.size else 1L
            
            // use closes both streams even if a read, a write or the callback throws, and the
            // exception then reaches the outer catch.
            sourceInputStream.use { inputStream ->
                outputStream.use { outStream ->
                    var bytesRead: Int
                    // read returns -1 at the end of the stream and may return fewer bytes than the
                    // buffer holds, so only bytesRead bytes are written. onProgress runs on the IO
                    // dispatcher's thread.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outStream.write(buffer, 0, bytesRead)
                        bytesCopied += bytesRead
                        // Report progress after each block
                        onProgress(CopyProgress(source.name, bytesCopied, fileSize, isMove))
                    }
                    outStream.flush()
                }
            }
            
            // Delete original if it is a move operation
            if (isMove) {
                // The source is deleted only after both streams are closed by use, so the copy is
                // complete before anything is removed. A failed delete is reported as a failure.
                deleteItem(source).onFailure { return@withContext Result.failure(it) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Prepares a unique destination file name if duplicate exists.
     */
    private fun getUniqueCopyName(originalName: String, destinationDirUriOrPath: String): String {
        // Only local destinations are probed for existing names, and for a tree URI the first
        // candidate is returned unchanged.
        val isFile = destinationDirUriOrPath.startsWith("/")
        // The name is split at the last dot: archive.tar.gz gives archive.tar and .gz, and a name
        // with no dot keeps the whole name with no extension. A name such as .config gives an
        // empty stem, which produces _copy.config.
        val nameWithoutExtension = originalName.substringBeforeLast('.')
        val extension = if (originalName.contains('.')) ".${originalName.substringAfterLast('.')}" else ""
        var proposedName = "${nameWithoutExtension}_copy$extension"
        var counter = 1
        
        if (isFile) {
            val dir = File(destinationDirUriOrPath)
            // The counter starts at 1 once the plain _copy name is taken, giving name_copy.txt,
            // then name_copy_1.txt, then name_copy_2.txt, until a free name is found.
            while (File(dir, proposedName).exists()) {
                proposedName = "${nameWithoutExtension}_copy_$counter$extension"
                counter++
            }
        }
        return proposedName
    }

    /**
     * Gets sharing intent for the selected file item.
     */
    fun getShareIntent(item: FileItem): Intent {
        // Local files are exposed through FileProvider under the package name plus .fileprovider,
        // which must match a provider declared for the app, and getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths. SAF items
        // already carry a content URI.
        val shareUri: Uri = if (item.file != null) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                item.file
            )
        } else {
            item.uri ?: Uri.EMPTY
        }
        
        return Intent(Intent.ACTION_SEND).apply {
            type = item.mimeType
            putExtra(Intent.EXTRA_STREAM, shareUri)
            // The flag gives the receiving app temporary read access to the shared URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Gets view intent for the selected file item.
     */
    fun getViewIntent(item: FileItem): Intent {
        // This URI is built the same way as the share URI, so the same FileProvider authority and
        // path rules apply.
        val viewUri: Uri = if (item.file != null) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                item.file
            )
        } else {
            item.uri ?: Uri.EMPTY
        }
        
        return Intent(Intent.ACTION_VIEW).apply {
            // setDataAndType is needed because setData clears the type and setType clears the data
            // when they are called separately.
            setDataAndType(viewUri, item.mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Because it sits on the companion, the MIME lookup can be called without a repository
     * instance.
     */
    companion object {
        /**
         * Standard MIME-type resolver.
         */
        fun getMimeType(fileName: String): String {
            val extension = fileName.substringAfterLast('.', "").lowercase()
            return when (extension) {
                "txt" -> "text/plain"
                "json" -> "application/json"
                "xml" -> "text/xml"
                "html", "htm" -> "text/html"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                "pdf" -> "application/pdf"
                "mp4" -> "video/mp4"
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "zip" -> "application/zip"
                "apk" -> "application/vnd.android.package-archive"
                else -> "*/*"
            }
        }
    }
}
