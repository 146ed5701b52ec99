/*
 * Owns one notification manager tied to a media session: at construction it wraps a controller for
 * the session token in a description adapter, builds the manager through the given factory and
 * attaches the token. Callers then attach or detach a player and call invalidate to redraw after
 * metadata changes.
 */
package nl.teltetro.stream.notification

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

import nl.teltetro.stream.image.ImageLoader

/**
 * Binds a player to the playback notification.
 * */

class NotificationHolder(
    context: Context,
    notificationFactory: NotificationFactory,
    descriptionAdapterFactory: DescriptionAdapterFactory,
    imageLoader: ImageLoader,
    sessionToken: MediaSessionCompat.Token,
    notificationListener: PlayerNotificationManager.NotificationListener
) {
    /**
     * The same token feeds the controller that supplies notification text and the manager's
     * session link, so both describe one session.
     */
    private val notificationManager: PlayerNotificationManager = notificationFactory.createNotificationManager(
        context,
        descriptionAdapterFactory.createDescriptionAdapter(
            imageLoader,
            MediaControllerCompat(context, sessionToken)
        ),
        notificationListener
    ).apply { setMediaSessionToken(sessionToken) }

    fun setPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    fun clearPlayer() {
        notificationManager.setPlayer(null)
    }

    /** Rebuilds the notification from the session's current metadata (a new track of a live stream). */
    fun invalidate() = notificationManager.invalidate()

    fun release() {
        notificationManager.setPlayer(null)
    }
}
