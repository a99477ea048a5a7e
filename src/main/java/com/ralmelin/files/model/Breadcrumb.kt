package com.ralmelin.files.model

/**
 * The isTreeUri flag decides whether pathOrUri is read as a URI or a path.
 */
data class Breadcrumb(
    val title: String,
    val pathOrUri: String,
    val isTreeUri: Boolean // true if SAF URI string, false if absolute path
)
