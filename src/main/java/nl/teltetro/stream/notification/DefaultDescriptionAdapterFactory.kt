/*
 * Stateless default factory that creates a new MediaDescriptionAdapter for each call, so adapters
 * never share their cached icon state.
 */
package nl.teltetro.stream.notification

import android.support.v4.media.session.MediaControllerCompat

import com.google.android.exoplayer2.ui.PlayerNotificationManager

import nl.teltetro.stream.image.ImageLoader

object DefaultDescriptionAdapterFactory : DescriptionAdapterFactory {
    override fun createDescriptionAdapter(
        imageLoader: ImageLoader,
        controller: MediaControllerCompat
    ): PlayerNotificationManager.MediaDescriptionAdapter {
        return MediaDescriptionAdapter(imageLoader, controller)
    }
}
