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
        // Channel id, name and description are given here so the channel is created when missing;
        // changing the id string creates a separate channel.
        return PlayerNotificationManager.createWithNotificationChannel(
            context,
            "nl.teltetro.app.NOW_PLAYING",
            R.string.notification_channel,
            R.string.notification_channel_description,
            45881, descriptionAdapter, notificationListener
        ).apply {
            N(R.drawable.ic_q_notification)
            O(false)
            M(0)
            I(0)
        }
    }
}
