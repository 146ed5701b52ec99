/*
 * Picasso request handler that turns a video Uri into a thumbnail bitmap. buildVideoUri wraps the
 * real Uri in a "video" scheme Uri with the original stored in the "source" query parameter.
 * canHandleRequest claims only that scheme. load unwraps it and calls createThumbnail with the
 * request's target size. createThumbnail reads the video's dimensions with MediaMetadataRetriever
 * and either takes the first sync frame as-is or scales it down, turning runtime failures into
 * IOException.
 */
package nl.teltetro.ui.base.image

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.util.Size

import app.util.videoHeight
import app.util.videoWidth

import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

import java.io.IOException

class VideoThumbnailRequestHandler(private val context: Context) : RequestHandler() {

    override fun canHandleRequest(data: Request): Boolean {
        return data.uri.scheme == "video"
    }

    override fun load(request: Request, networkPolicy: Int): Result {
        // The query value is decoded here from what Uri.Builder encoded in buildVideoUri.
        val source = request.uri.getQueryParameter("source")
        if (source != null) {
            val uri = Uri.parse(source)
            val thumbnail = createThumbnail(
                context,
                uri,
                Size(request.targetWidth, request.targetHeight),
                signal = null
            )
            // Reported as DISK because the frame is read from local media, not the network.
            return Result(thumbnail, Picasso.LoadedFrom.DISK)
        } else {
            throw IOException("Cannot load ${request.uri}")
        }
    }

    /**
     * Creates a cheap thumbnail for the specified media [Uri].
     *
     * @param context The application's environment.
     * @param signal [CancellationSignal] signal to observe, or `null` if none.
     *
     * @return a bitmap, which may have smaller dimensions than the specified [size].
     *
     * @throws IOException if the media is missing or unsupported.
     */
    fun createThumbnail(context: Context, uri: Uri, size: Size, signal: CancellationSignal?): Bitmap {
        // Cancellation is checked only once, before any media is opened.
        if (signal != null) {
            signal.throwIfCanceled()
        }

        return try {
            MediaMetadataRetriever().use { mediaMetadataRetriever ->
                mediaMetadataRetriever.setDataSource(context, uri)
                // Missing dimension metadata becomes 0, which makes the requested size look larger
                // than the video.
                val width = mediaMetadataRetriever.videoWidth() ?: 0
                val height = mediaMetadataRetriever.videoHeight() ?: 0
                // Example: a 640x360 video with a requested 1280x720 returns the unscaled frame,
                // while a requested 320x720 takes the scaling branch because only one side is
                // larger.
                if (size.width > width && size.height > height) {
                    // Let the retriever do it, it detects the correct width / height
                    mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                } else {
                    // getScaledFrameAtTime exists only from API 27, so older devices extract the
                    // full frame and crop it afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        mediaMetadataRetriever.getScaledFrameAtTime(
                            0,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                            size.width,
                            size.height
                        )!!
                    } else {
                        val thumbnail =
                            mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                        // extractThumbnail centre-crops to the exact size, and
                        // OPTIONS_RECYCLE_INPUT frees the full frame.
                        ThumbnailUtils.extractThumbnail(thumbnail, size.width, size.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                    }
                }
            }
        } catch (ex: RuntimeException) {
            // This also covers a null frame, since the !! above throws NullPointerException, which
            // is a RuntimeException.
            throw IOException("Failed to create thumbnail", ex)
        }
    }

    companion object {
        /**
         * The authority is fixed, and only the query parameter carries the real media location.
         */
        fun buildVideoUri(uri: Uri): Uri =
            Uri.Builder()
                .scheme("video")
                .authority("nl.teltetro.app")
                .appendQueryParameter("source", uri.toString())
                .build()
    }
}
