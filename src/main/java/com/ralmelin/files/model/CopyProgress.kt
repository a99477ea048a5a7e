/*
 * Tracks transfer progress. The percentage is processed bytes over total bytes, clamped to 0..1:
 * 50 of 200 gives 0.25, and a total of 0 gives 0.
 */
package com.ralmelin.files.model

data class CopyProgress(
    val fileName: String,
    val bytesProcessed: Long,
    val totalBytes: Long,
    val isMoving: Boolean
) {
    val percentage: Float
        get() = if (totalBytes > 0) (bytesProcessed.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f) else 0f
}
