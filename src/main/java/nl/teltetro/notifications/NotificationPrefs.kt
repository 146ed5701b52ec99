/*
 * Persists the notification switches and the push token in SharedPreferences: one master flag plus
 * separate item and message flags. Each flag is read fresh from storage on every access and
 * defaults to true when it has never been written. Public getters and setters delegate to the
 * private read properties and write functions, so key names and defaults live only in the
 * companion object. Nothing is cached in memory, so a value written through any instance sharing
 * the same SharedPreferences is seen at once.
 */
package nl.teltetro.notifications

import android.content.SharedPreferences
import androidx.core.content.edit

class NotificationPrefs(private val storage: SharedPreferences) {

    private val readNotificationEnabled: Boolean
        get() = storage.getBoolean(PREF_NOTIFICATION, DEFAULT_NOTIFICATION)

    private val readItemNotificationEnabled: Boolean
        get() = storage.getBoolean(PREF_ITEM_NOTIFICATION, DEFAULT_ITEM_NOTIFICATION)

    private val readMessageNotificationEnabled: Boolean
        get() = storage.getBoolean(PREF_MESSAGE_NOTIFICATION, DEFAULT_MESSAGE_NOTIFICATION)

    private val readPushToken: String?
        get() = storage.getString(PREF_PUSH_TOKEN, "")

    /**
     * The androidx edit extension applies the change asynchronously by default, while the
     * in-memory value updates immediately.
     */
    private fun writeNotificationEnabled(enabled: Boolean) {
        storage.edit {
            putBoolean(PREF_NOTIFICATION, enabled)
        }
    }

    private fun writeItemNotificationEnabled(enabled: Boolean) {
        storage.edit {
            putBoolean(PREF_ITEM_NOTIFICATION, enabled)
        }
    }

    private fun writeMessageNotificationEnabled(enabled: Boolean) {
        storage.edit {
            putBoolean(PREF_MESSAGE_NOTIFICATION, enabled)
        }
    }

    private fun writePushToken(token: String) {
        storage.edit {
            putString(PREF_PUSH_TOKEN, token)
        }
    }

    /**
     * orEmpty gives callers a non-null String even if getString returns null.
     */
    val pushToken: String
        get() = readPushToken.orEmpty()

    val isNotificationEnabled: Boolean
        get() = readNotificationEnabled

    val isItemNotificationEnabled: Boolean
        get() = readItemNotificationEnabled

    val isMessageNotificationEnabled: Boolean
        get() = readMessageNotificationEnabled

    /**
     * These are three separate edit blocks, each applied on its own, so the flags are written one
     * after another rather than as one transaction.
     */
    fun enableAllNotifications() {
        writeItemNotificationEnabled(true)
        writeMessageNotificationEnabled(true)
        writeNotificationEnabled(true)
    }

    fun setNotificationEnabled(enabled: Boolean) {
        writeNotificationEnabled(enabled)
    }

    fun setItemNotificationEnabled(enabled: Boolean) {
        writeItemNotificationEnabled(enabled)
    }

    fun setMessageNotificationEnabled(enabled: Boolean) {
        writeMessageNotificationEnabled(enabled)
    }

    fun setPushToken(token: String) {
        writePushToken(token)
    }

    private companion object {
        const val PREF_NOTIFICATION = "key_notification_notification"
        const val DEFAULT_NOTIFICATION = true
        const val PREF_ITEM_NOTIFICATION = "key_item_notification"
        const val DEFAULT_ITEM_NOTIFICATION = true
        const val PREF_MESSAGE_NOTIFICATION = "key_message_notification"
        const val DEFAULT_MESSAGE_NOTIFICATION = true
        const val PREF_PUSH_TOKEN = "key_push_token"
    }
}
