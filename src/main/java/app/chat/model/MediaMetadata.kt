/*
 * Reads duration and pixel dimensions of local audio, image and video content into one of three
 * result types whose fields are all nullable. Audio and video go through a MediaMetadataRetriever
 * that is opened on the uri and closed by use once it has been read. Images are measured by
 * BitmapFactory without decoding any pixels. Each reader call stands alone and keeps no state
 * between calls.
 */
package app.chat.model

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.util.durationInSeconds
import app.util.videoHeight
import app.util.videoRotation
import app.util.videoWidth

sealed class MediaMetadata {
    data class AudioMetadata(val duration: Double?) : MediaMetadata()
    data class ImageMetadata(val imageWidth: Int?, val imageHeight: Int?) : MediaMetadata()
    data class VideoMetadata(
        val duration: Double?,
        val videoWidth: Int?,
        val videoHeight: Int?
    ) : MediaMetadata()

    companion object {
        fun readAudioMetadata(context: Context, uri: Uri): AudioMetadata {
            return MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(context, uri)
                AudioMetadata(
                    retriever.durationInSeconds()
                )
            }
        }

        fun readImageMetadata(contentResolver: ContentResolver, uri: Uri): ImageMetadata {
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight. If decoding fails, both are left at -1, so the result can carry -1
            // rather than null.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri).use { stream ->
                BitmapFactory.decodeStream(
                    stream,
                    null,
                    options
                )
            }

            return ImageMetadata(
                imageWidth = options.outWidth,
                imageHeight = options.outHeight
            )
        }

        fun readVideoMetadata(context: Context, uri: Uri): VideoMetadata {
            return MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(context, uri)
                val duration = retriever.durationInSeconds()
                // Width and height are swapped for videos rotated by 90 or 270 degrees
                val rotated = setOf(90, 270).contains(retriever.videoRotation())
                VideoMetadata(
                    duration = duration,
                    videoWidth = if (rotated) retriever.videoHeight() else retriever.videoWidth(),
                    videoHeight = if (rotated) retriever.videoWidth() else retriever.videoHeight()
                )
            }
        }
    }
}
