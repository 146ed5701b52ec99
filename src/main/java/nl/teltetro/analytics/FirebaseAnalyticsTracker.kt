/*
 * Sends analytics to Firebase Analytics, with every event going through logEvent, which stamps the
 * stored user's uid, the device clock in milliseconds and the sign-in status onto the parameters.
 * The notification, error, filter and screen helpers only pick an event name and build a bundle
 * before calling logEvent. The user id is pushed once at construction from UserStore and again on
 * each setUserId call, while the instance id user property is filled in later by an asynchronous
 * task.
 */
package nl.teltetro.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import java.util.Calendar
import nl.teltetro.app.R
import nl.teltetro.data.user.UserStore
import nl.teltetro.notifications.NotificationType
import androidx.core.os.bundleOf
import app.util.isNetworkConnected
import timber.log.Timber

internal class FirebaseAnalyticsTracker(
    private val context: Context,
    private val userStore: UserStore
) : AnalyticsTracker {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    init {
        // Runs at construction, so Firebase gets whatever uid is stored at that moment; a later
        // sign-in only reaches Firebase through another setUserId call.
        setUserId(userStore.userInfo?.uid)
    }

    override fun logEvent(event: String, bundle: Bundle?) {
        // A caller's bundle is written into directly, not copied, so it gains the three keys and
        // loses any value it already held under those names.
        val params = (bundle ?: Bundle()).apply {
            putString("account_id", userStore.userInfo?.uid)
            putLong("timestamp", Calendar.getInstance().timeInMillis)
            putBoolean("authentication_status", userStore.isSignedIn())
        }
        firebaseAnalytics.logEvent(event, params)
        Timber.d("Logging event : $event with parameters $params")
    }

    override fun logNotificationSetting(accept: Boolean, notificationType: NotificationType) {
        logEvent(
            if (accept) "accept_notifications" else "refuse_notifications",
            bundleOf("notification_type" to notificationType.value)
        )
    }

    override fun logError(message: String?) {
        // A non-null message is logged as given; a null one becomes the network dialog title when
        // the device is offline, otherwise the default error text.
        val messageToLog = message ?: if (!context.isNetworkConnected()) {
            context.getString(R.string.network_dialog_title)
        } else {
            context.getString(R.string.default_error_message)
        }
        logEvent("app_error", bundleOf("error_message" to messageToLog))
    }

    override fun setUserId(userId: String?) {
        firebaseAnalytics.setUserId(userId)
        // The same id is also stored as the account_id user property, so a null id clears both.
        firebaseAnalytics.setUserProperty("account_id", userId)
        val firebaseInstanceId = FirebaseInstallations.getInstance()
        // The installation id arrives asynchronously, so instance_id is set only once the task
        // succeeds and is left unset if it fails.
        firebaseInstanceId.id.addOnSuccessListener {
            firebaseAnalytics.setUserProperty("instance_id", it)
            Timber.d("Logging user : $userId with Firebase id $it")
        }
    }

    override fun logFilterSelection(filterId: Int?, filterName: String?) {
        // filterId.toString() turns a null id into the string "null" instead of leaving the key
        // out.
        logEvent(
            "select_filter",
            bundleOf("selected_filter_id" to filterId.toString(), "selected_filter_name" to filterName)
        )
    }

    override fun logScreen(screenName: String?, bundle: Bundle?) {
        // screen_name is written into the caller's bundle, replacing any value there, and logEvent
        // then adds the common keys.
        logEvent(
            "screenview",
            (bundle ?: Bundle()).apply { putString("screen_name", screenName) }
        )
    }
}
