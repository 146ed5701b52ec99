/*
 * Abstracts creating the notification's description adapter from an image loader and session
 * controller, so PlayerConfig can supply another.
 */
package nl.teltetro.stream.notification

import android.support.v4.media.session.MediaControllerCompat

import com.google.android.exoplayer2.ui.PlayerNotificationManager

import nl.teltetro.stream.image.ImageLoader

interface DescriptionAdapterFactory {
    fun createDescriptionAdapter(
        imageLoader: ImageLoader,
        controller: MediaControllerCompat
    ): PlayerNotificationManager.MediaDescriptionAdapter
}
