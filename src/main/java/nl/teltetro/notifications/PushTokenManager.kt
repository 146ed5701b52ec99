/*
 * Keeps the stored FCM push token and the per-type notification toggles in step with the server.
 * Toggling a type first writes the preference to NotificationPrefs and then at once re-sends the
 * stored token with the enabled-type list. A new or re-registered token instead goes through a
 * single named WorkManager job that waits for its constraints and retries. The preference must be
 * written before the send, because enabledTypesParam reads the toggles at call time.
 */
package nl.teltetro.notifications

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import io.reactivex.Completable

import java.util.concurrent.TimeUnit

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.user.UserStore
import nl.teltetro.notifications.worker.RegisterPushWorker

import timber.log.Timber

class PushTokenManager(private val api: ApiService,
                       private val notificationStore: NotificationPrefs,
                       private val userStore: UserStore,
                       private val workManager: WorkManager) {

    /**
     * Rebuilt on each read, in the fixed order messages, comments, call to action. For example,
     * with messages and call to action on it gives the two values joined by a comma, and with
     * nothing on it gives an empty string.
     */
    private val enabledTypesParam: String
        get() {
            val enabledTypes = mutableListOf<String>()

            if (isMessagesEnabled) {
                enabledTypes.add(NotificationType.MESSAGES.value)
            }
            if (isCommentsEnabled) {
                enabledTypes.add(NotificationType.COMMENTS.value)
            }
            if (isCallToActionEnabled) {
                enabledTypes.add(NotificationType.CALL_TO_ACTION.value)
            }

            return enabledTypes.joinToString(",")
        }

    fun setMessagesEnabled(enabled: Boolean): Completable {
        notificationStore.setNotificationEnabled(enabled)
        return registerStoredToken()
    }

    fun setCommentsEnabled(enabled: Boolean): Completable {
        notificationStore.setItemNotificationEnabled(enabled)
        return registerStoredToken()
    }

    /**
     * The call-to-action toggle is stored through the message-notification preference, the same
     * one isCallToActionEnabled reads.
     */
    fun setCallToActionEnabled(enabled: Boolean): Completable {
        notificationStore.setMessageNotificationEnabled(enabled)
        return registerStoredToken()
    }

    /**
     * Only a changed token is saved and scheduled, so repeated onNewToken calls with the same
     * value start no work.
     */
    fun updatePushToken(fcmToken: String) {
        if (fcmToken != notificationStore.pushToken) {
            notificationStore.setPushToken(fcmToken)
            scheduleRegistration(fcmToken)
        } else {
            Timber.d("Push token is the same")
        }
    }

    fun registerToken(fcmToken: String): Completable {
        Timber.d("Sending push token")
        val types = enabledTypesParam
        return api.addPushToken(fcmToken, types)
    }

    /**
     * An empty stored token counts as none, so nothing is scheduled.
     */
    fun reregisterPushToken() {
        notificationStore.pushToken.ifEmpty { null }?.let { storedToken ->
            scheduleRegistration(storedToken)
        }
    }

    /**
     * The worker gets the token as input, runs only under the worker's constraints, and backs off
     * exponentially from 10 seconds between retries.
     */
    private fun scheduleRegistration(fcmToken: String) {
        // Schedule token update request
        val networkRequest = OneTimeWorkRequestBuilder<RegisterPushWorker>()
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
            .setConstraints(RegisterPushWorker.createConstraints())
            .setInputData(RegisterPushWorker.createInputData(fcmToken))
            .addTag(fcmToken)
            .build()

        // Cancelling by the token tag and then replacing the uniquely named job leaves only the
        // newest request queued under that name.
        workManager.cancelAllWorkByTag(fcmToken)
        workManager.beginUniqueWork("RegisterPushWorker", ExistingWorkPolicy.REPLACE, networkRequest).enqueue()
    }

    val isMessagesEnabled: Boolean
        get() = notificationStore.isNotificationEnabled

    val isCommentsEnabled: Boolean
        get() = notificationStore.isItemNotificationEnabled

    val isCallToActionEnabled: Boolean
        get() = notificationStore.isMessageNotificationEnabled

    /**
     * Returns an already completed Completable when no token is stored, so a toggle still succeeds
     * before FCM has issued one.
     */
    private fun registerStoredToken(): Completable {
        return notificationStore.pushToken.ifEmpty { null }?.let { pushToken ->
            registerToken(pushToken)
        } ?: Completable.complete()
    }

    fun resetPushState() {
        notificationStore.enableAllNotifications()
        reregisterPushToken()
    }
}
