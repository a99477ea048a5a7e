/*
 * Pairs a stored tree's URI string with the label shown for it.
 */
package com.ralmelin.files.data

data class MountedTree(
    val uriString: String,
    val displayName: String
)
