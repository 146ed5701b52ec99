/*
 * Declares the analytics operations callers use: named events with optional bundles, notification
 * choices, errors, the user id, filter picks and screen views.
 */
package nl.teltetro.analytics

import android.os.Bundle
import nl.teltetro.notifications.NotificationType

interface AnalyticsTracker {

    fun logEvent(event: String, bundle: Bundle? = null)

    fun logNotificationSetting(accept: Boolean, notificationType: NotificationType)

    fun logError(message: String?)

    fun setUserId(userId: String?)

    fun logFilterSelection(filterId: Int?, filterName: String?)

    fun logScreen(screenName: String?, bundle: Bundle? = null)
}
