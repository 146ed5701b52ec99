/*
 * Builds the ExoPlayer notification manager with a fixed notification id and channel id, channel
 * name and description from resources and the given listener, then sets the small icon and turns
 * off the chronometer and the rewind and fast-forward actions.
 */
package nl.teltetro.stream.notification

import android.content.Context

import com.google.android.exoplayer2.ui.PlayerNotificationManager

import nl.teltetro.app.R

/**
 * Create and config Notification
 * */

object NotificationFactory {

    fun createNotificationManager(
        context: Context,
        descriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter,
        notificationListener: PlayerNotificationManager.NotificationListener
    ): PlayerNotificationManager {
        // Every manager built here uses the same notification id and channel.
        return PlayerNotificationManager.Builder(context, 45881, "nl.teltetro.app.NOW_PLAYING", descriptionAdapter)
            .setChannelNameResourceId(R.string.notification_channel)
            .setChannelDescriptionResourceId(R.string.notification_channel_description)
            .setNotificationListener(notificationListener)
            .build().apply {
            setSmallIcon(R.drawable.ic_q_notification)
            setUseChronometer(false)
            setUseRewindAction(false)
            setUseFastForwardAction(false)
        }
    }
}
