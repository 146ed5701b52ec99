/*
 * Reads duration, size and rotation from a MediaMetadataRetriever. Each function returns null when
 * the key is absent or its value does not parse as a number.
 */
package app.util

import android.media.MediaMetadataRetriever

/**
 * Duration metadata is in milliseconds, so 2500 becomes 2.5 seconds.
 */
fun MediaMetadataRetriever.durationInSeconds(): Double? {
    return this
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        ?.toDoubleOrNull()
        ?.let { it / 1000 }
}

fun MediaMetadataRetriever.videoWidth(): Int? {
    return this
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        ?.toIntOrNull()
}

fun MediaMetadataRetriever.videoHeight(): Int? {
    return this
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        ?.toIntOrNull()
}

fun MediaMetadataRetriever.videoRotation(): Int? {
    return this
        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        ?.toIntOrNull()
}
