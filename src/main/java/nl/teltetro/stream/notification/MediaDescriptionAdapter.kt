/*
 * Feeds ExoPlayer's playback notification with the title, subtitle, tap intent and large icon from
 * the media session's current metadata. Text falls back to an empty string when metadata is
 * missing, and the icon is fetched asynchronously through the image loader, with the last bitmap
 * reused while the icon URI stays the same.
 */
package nl.teltetro.stream.notification

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import nl.teltetro.stream.image.ImageLoader

/**
 * Adapts a [MediaControllerCompat] for use with a [PlayerNotificationManager].
 * */
class MediaDescriptionAdapter (
    private val imageLoader: ImageLoader,
    private val controller: MediaControllerCompat
) : PlayerNotificationManager.MediaDescriptionAdapter {

    private var lastBitmap: Bitmap? = null
    private var currentUri: Uri? = null

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        return controller.sessionActivity
    }

    override fun getCurrentContentTitle(player: Player) =
        controller.metadata?.description?.title?.toString().orEmpty()

    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback
    ): Bitmap? {
        // the following line is ugly, but... that's the way to get the media metadata...
        val uri = (controller.metadata ?: return null).description.iconUri
        // Reused only when the URI is unchanged and a bitmap arrived; a failed load stores null,
        // so the same URI is requested again.
        if (currentUri == uri && lastBitmap != null) {
            return lastBitmap
        }

        currentUri = uri
        imageLoader.loadImage(uri, object : ImageLoader.Callback {
            override fun onBitmapLoaded(bitmap: Bitmap?) {
                lastBitmap = bitmap
                lastBitmap?.let { callback.onBitmap(it) }
            }
        })

        // Null shows no icon for now; the loader's callback later hands the bitmap to the manager
        // through callback.onBitmap.
        return null
    }

    override fun getCurrentContentText(player: Player) =
        controller.metadata?.description?.subtitle?.toString().orEmpty()
}
