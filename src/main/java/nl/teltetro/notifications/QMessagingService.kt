/*
 * Receives Firebase push messages, logs their arrival, hands the badge count to the message
 * repository, and turns each message into a system notification on a channel chosen by its type. A
 * message with a link gets its own deep-link notification. Others are grouped: on Android N and
 * above as a summary plus one child per message, and below N as a single collapsing inbox
 * notification. The process-wide id counter and message list in the companion object are shared
 * across calls, with the deletion receiver and with cancelMessageNotifications. New FCM tokens go
 * to PushTokenManager. On Android O and above, createNotificationChannels must run before anything
 * is posted.
 */
package nl.teltetro.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import app.messages.MessageRepository

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.ui.splash.SplashActivity

import org.koin.android.ext.android.inject

class QMessagingService : FirebaseMessagingService() {

    private val pushSettings: MessageRepository by inject()
    private val pushTokenManager: PushTokenManager by inject()
    private val analytics: AnalyticsTracker by inject()

    private val defaultTitle: String by lazy { getString(R.string.app_name) }

    /**
     * A fixed request code and an identical intent give one shared broadcast PendingIntent, reused
     * by every legacy notification, so swiping any of them away clears groupedMessages.
     */
    private val deletionIntent: PendingIntent by lazy {
        val intent = Intent(this, NotificationDeletionReceiver::class.java)
        PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createSplashPendingIntent(extras: Bundle): PendingIntent {
        val intent = Intent(this, SplashActivity::class.java)
            .setFlags(FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK)
            .putExtras(extras)
        // The request code is the counter's current value, which is also the id the next child
        // will take. In showGroupedNotification the summary and the child built for one push
        // therefore share it, while later pushes get new codes. The legacy path never advances the
        // counter, so it reuses one code, and FLAG_UPDATE_CURRENT swaps in the latest extras.
        return PendingIntent.getActivity(this, notificationIdCounter.get(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Every grouped notification shares one group key, so the system bundles the children under
     * the summary.
     */
    private fun buildGroupedNotification(title: String, text: String, notificationType: NotificationType, style: NotificationCompat.Style, extras: Bundle): NotificationCompat.Builder {
        return createNotificationBuilder(title, text, notificationType, style)
            .setContentIntent(createSplashPendingIntent(extras))
            .setGroup("nl.teltetro.app.NOTIFICATIONS")
    }

    private fun createNotificationBuilder(title: String, text: String, notificationType: NotificationType, style: NotificationCompat.Style): NotificationCompat.Builder {
        // These ids must match the ones created in createNotificationChannels, because on Android
        // O and above a notification posted to a channel that does not exist is not shown.
        val channelId = when (notificationType) {
            NotificationType.MESSAGES -> "nl.teltetro.app.messages_v2"
            NotificationType.COMMENTS -> "nl.teltetro.app.comments_v2"
            NotificationType.CALL_TO_ACTION -> "nl.teltetro.app.call_to_action_v2"
        }
        // setDefaults(0) turns off the default sound, vibration and lights so that only the custom
        // sound plays. The builder's sound matters below Android O, where there are no channels.
        return NotificationCompat.Builder(this, channelId)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setSmallIcon(R.drawable.ic_q_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(style)
            .setDefaults(0)
            .setAutoCancel(true)
            .setSound(notificationSoundUri)
    }

    private fun showGroupedNotification(text: String, notificationType: NotificationType, extras: Bundle) {
        // Before Android N the code falls back to one notification that collapses all messages
        // instead of a summary with children.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showLegacyNotification(text, notificationType, extras)
            return
        }

        // The summary shows only the latest text and is rebuilt for every push.
        val summaryNotification =
            buildGroupedNotification(defaultTitle, text, notificationType, NotificationCompat.BigTextStyle().bigText(text), extras)
                .setGroupSummary(true)
                .build()

        val notification = buildGroupedNotification(defaultTitle, text, notificationType, NotificationCompat.BigTextStyle().bigText(text), extras)
            .build()

        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // The summary always uses id 0 under the type tag, so each push replaces it. Child ids
        // come from the shared counter starting at 1, which cancelMessageNotifications relies on.
        notificationManagerCompat.notify(notificationType.value, 0, summaryNotification)
        notificationManagerCompat.notify(notificationType.value, notificationIdCounter.getAndIncrement(), notification)
    }

    private fun showLegacyNotification(text: String, notificationType: NotificationType, extras: Bundle) {
        // The list grows with each legacy push until it is cleared. For example, a third message
        // gives the title of the app name followed by "(3)" and an inbox showing all three lines.
        groupedMessages.add(text)
        val hasMultipleMessages = groupedMessages.size > 1

        val title = if (hasMultipleMessages) {
            "$defaultTitle (${groupedMessages.size})"
        } else {
            getString(R.string.app_name)
        }

        val notification = if (hasMultipleMessages) {
            val style = NotificationCompat.InboxStyle()
            groupedMessages.forEach { message -> style.addLine(message) }
            buildGroupedNotification(title, text, notificationType, style, extras)
                .setDeleteIntent(deletionIntent)
        } else {
            buildGroupedNotification(title, text, notificationType, NotificationCompat.BigTextStyle().bigText(text), extras)
                .setDeleteIntent(deletionIntent)
        }

        NotificationManagerCompat.from(this).apply {
            // Always notify to the same id, so they collapse into one.
            notify(0, notification.build())
        }
    }

    private fun showPushNotification(text: String, notificationType: NotificationType, deepLinkUrl: String?, extras: Bundle) {
        // Any non-null link, even an empty one, takes the deep-link path.
        if (deepLinkUrl != null) {
            showDeepLinkNotification(text, notificationType, deepLinkUrl, extras)
        } else {
            showGroupedNotification(text, notificationType, extras)
        }
    }

    private fun showDeepLinkNotification(text: String, notificationType: NotificationType, deepLinkUrl: String, extras: Bundle) {
        val notification =
            buildDeepLinkNotification(defaultTitle, text, notificationType, NotificationCompat.BigTextStyle().bigText(text), deepLinkUrl, extras)
                .build()

        with(NotificationManagerCompat.from(this)) {
            // Deep-link notifications are not grouped, and each one takes a new counter id, so
            // each stays separate instead of replacing the last.
            notify(notificationType.value, notificationIdCounter.getAndIncrement(), notification)
        }
    }

    private fun trackPushArrived(message: RemoteMessage) {
        val params = PushEventParams.fromMessage(message)
        analytics.logEvent("push_arrived", params.toBundle())
    }

    /**
     * The badge string is parsed with toInt, so it must be a decimal integer. A push with no badge
     * leaves the repository untouched.
     */
    private fun updateBadgeFromMessage(message: RemoteMessage) {
        (message.data["badge"] as String?)?.let { badge ->
            setBadgeCount(badge.toInt())
        }
    }

    private fun setBadgeCount(unreadCount: Int) {
        pushSettings.trimMessages(unreadCount)
    }

    private fun createDeepLinkPendingIntent(deepLinkUrl: String, extras: Bundle): PendingIntent {
        val intent = Intent(this, SplashActivity::class.java)
            .setFlags(FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK)
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse(deepLinkUrl))
            .putExtras(extras)

        // The request code is always 0, but PendingIntents still differ when the link differs,
        // because the intent data is part of their identity. FLAG_ONE_SHOT lets each one fire only
        // once.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun buildDeepLinkNotification(title: String, text: String, notificationType: NotificationType, style: NotificationCompat.Style, deepLinkUrl: String, extras: Bundle): NotificationCompat.Builder {
        return createNotificationBuilder(title, text, notificationType, style)
            .setContentIntent(createDeepLinkPendingIntent(deepLinkUrl, extras))
    }

    /**
     * Analytics and badge handling run for every push before the notification is built. A missing
     * message text becomes an empty body.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        trackPushArrived(message)
        updateBadgeFromMessage(message)
        val msg = message.data["message"] as String? ?: ""
        // A missing or unknown type falls back to CALL_TO_ACTION. For example, type "foo" posts on
        // the call-to-action channel.
        val notificationType = when (message.data["type"]) {
            NotificationType.MESSAGES.value -> NotificationType.MESSAGES
            NotificationType.COMMENTS.value -> NotificationType.COMMENTS
            NotificationType.CALL_TO_ACTION.value -> NotificationType.CALL_TO_ACTION
            else -> NotificationType.CALL_TO_ACTION
        }
        // The parsed event params travel in the content intent's extras under
        // KEY_PUSH_EVENT_PARAMS, in the same form that trackPushArrived logs.
        val extras = bundleOf("KEY_PUSH_EVENT_PARAMS" to PushEventParams.fromMessage(message))
        showPushNotification(msg, notificationType, message.data["link"] as String?, extras)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // PushTokenManager schedules registration only when the token differs from the stored one.
        pushTokenManager.updatePushToken(token)
    }

    companion object {

        /**
         * Starts at 1 because id 0 is taken by each type's summary and by the legacy notification.
         * It lives in the companion object, so it persists across messages for the life of the
         * process.
         */
        private val notificationIdCounter = AtomicInteger(1)
        private val notificationSoundUri = Uri.parse("android.resource://nl.teltetro.app/${R.raw.notification}")

        /**
         * A thread-safe list of the legacy texts being shown. It is iterated while building the
         * inbox and cleared from other call paths.
         */
        private val groupedMessages: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

        fun cancelMessageNotifications(context: Context) {
            NotificationManagerCompat.from(context).apply {
                // Cancel the general one.
                cancel(NotificationType.MESSAGES.value, 0)
                // Then all the ones that are still grouped.
                for (i in 1..notificationIdCounter.get()) {
                    // Loops from 1 up to and including the counter's current value, which is one
                    // past the last id issued, so it covers every child posted since the process
                    // started. For example, after children 1 to 4 the counter is 5 and ids 1 to 5
                    // are cancelled.
                    cancel(NotificationType.MESSAGES.value, i)
                }
                // Below N, the single untagged notification holds the grouped messages.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    cancel(0)
                    groupedMessages.clear()
                }
            }
        }

        fun clearGroupedMessages() {
            groupedMessages.clear()
        }

        fun createNotificationChannels(context: Context) {
            // Create channel to show notifications.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }

            // All three message channels share this custom notification sound. The now-playing
            // channel keeps the default sound, low importance and no badge.
            val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()

            val messagesChannel = NotificationChannel("nl.teltetro.app.messages_v2", context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { setSound(notificationSoundUri, audioAttributes) }
            val commentsChannel = NotificationChannel("nl.teltetro.app.comments_v2", context.getString(R.string.notification_channel_comments), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { setSound(notificationSoundUri, audioAttributes) }
            val callToActionChannel = NotificationChannel("nl.teltetro.app.call_to_action_v2", context.getString(R.string.notification_channel_call_to_action), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { setSound(notificationSoundUri, audioAttributes) }
            val nowPlayingChannel = NotificationChannel("nl.teltetro.app.NOW_PLAYING", context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW)
                .apply {
                    description = context.getString(R.string.notification_channel_description)
                    setShowBadge(false)
                }

            // The older channel ids are deleted before the _v2 ones are created. A channel's sound
            // and importance are fixed once its id exists, so reusing an old id would keep the old
            // settings.
            val oldChannels = arrayOf("nl.teltetro.app.messages", "nl.teltetro.app.comments", "nl.teltetro.app.call_to_action")

            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
                oldChannels.forEach { deleteNotificationChannel(it) }
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so this can run on every start.
                createNotificationChannel(messagesChannel)
                createNotificationChannel(commentsChannel)
                createNotificationChannel(callToActionChannel)
                createNotificationChannel(nowPlayingChannel)
            }
        }
    }
}
