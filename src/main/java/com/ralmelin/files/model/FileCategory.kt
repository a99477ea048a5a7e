/*
 * Lists the categories a file or folder can be given.
 */
package com.ralmelin.files.model

enum class FileCategory {
    FOLDER, IMAGE, VIDEO, AUDIO, PDF, DOCUMENT, ARCHIVE, APPLICATION, GENERIC
}
