/*
 * Broadcast receiver that empties the shared list of grouped message texts when the collapsed
 * notification is dismissed.
 */
package nl.teltetro.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationDeletionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        QMessagingService.clearGroupedMessages()
    }
}
