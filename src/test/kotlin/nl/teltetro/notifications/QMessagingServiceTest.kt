/*
 * Drives QMessagingService directly with data-only RemoteMessages and reads the results from the
 * shadow NotificationManager. One test checks the channels and the grouping. It then replays a
 * notification's content intent, which must pass through Splash to MainActivity and log push_open.
 * The other test forces a pre-Nougat SDK_INT to check that messages collapse and that the delete
 * intent resets them.
 */
package nl.teltetro.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.google.firebase.messaging.RemoteMessage
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** A push message handed to the messaging service shows a notification whose tap opens the app. */
class QMessagingServiceTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Creates a fresh service for each delivery. The idle call drains the main looper, so whatever
     * the service posts exists before the caller asserts.
     */
    private fun deliver(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(QMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
        AppLauncher.idle()
    }

    /**
     * Returns the newest notification with exactly this text. last throws if none matches, which
     * fails the test at that point.
     */
    private fun posted(text: String): Notification =
        shadowOf(notificationManager).allNotifications.last { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }

    @Test
    fun pushShowsNotificationsWhoseTapOpensTheApp() {
        AppLauncher.reachMain()
        val channels = notificationManager.notificationChannels.map { it.id }.toSet()
        // Compares the sets exactly, so any added, missing or renamed channel id fails here.
        assertEquals(setOf("nl.teltetro.app.messages_v2", "nl.teltetro.app.comments_v2", "nl.teltetro.app.call_to_action_v2", "nl.teltetro.app.NOW_PLAYING"), channels)

        // A grouped message: the summary and the message under the type's tag, on the type's channel.
        deliver("message" to "De studio heeft gereageerd", "type" to "messages", "cid" to "c-7", "badge" to "3")
        val grouped = posted("De studio heeft gereageerd")
        assertEquals("nl.teltetro.app.messages_v2", grouped.channelId)
        // Counts every notification in the group, so another grouped delivery earlier in this test
        // would break the expected 2.
        assertEquals(2, shadowOf(notificationManager).allNotifications.count { it.group == "nl.teltetro.app.NOTIFICATIONS" })

        // Its tap opens Splash with the push's event params, which logs push_open and goes on to the main screen.
        ShadowLog.clear()
        // savedIntent is the Intent the PendingIntent wraps, so the tap can be replayed without
        // sending it.
        val tap = shadowOf(grouped.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        val opened = AppLauncher.launch(tap, waitMillis = 20_000) { it is MainActivity }
        assertTrue(opened is MainActivity)
        // The push's cid must reach the parameters of the logged event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event push_open") && "cid=c-7" in it.msg })

        // A message with a link opens that link through Splash.
        deliver("message" to "Luister nu", "type" to "call_to_action", "link" to "https://radio.example/luister/jazz")
        val linked = shadowOf(posted("Luister nu").contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, linked.action)
        assertEquals(Uri.parse("https://radio.example/luister/jazz"), linked.data)
        // The explicit component together with ACTION_VIEW and the link as data means Splash
        // receives the link rather than any other handler of the URL.
        assertEquals(SplashActivity::class.java.name, linked.component?.className)
    }

    @Test
    fun beforeNougatMessagesCollapseIntoOneUntilDeleted() {
        AppLauncher.reachMain()
        // Through reflection, the service's version checks take the pre-Nougat branch. The finally
        // block restores the level for later tests in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            deliver("message" to "Eerste", "type" to "comments")
            deliver("message" to "Tweede", "type" to "comments")
            // Both messages sit under id 0. The title carries the count, and the inbox lines keep
            // the texts in arrival order.
            val collapsed = shadowOf(notificationManager).getNotification(0)
            assertEquals("Teltetro (2)", collapsed.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(listOf("Eerste", "Tweede"), collapsed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })

            // The person swipes it away: its delete intent reaches NotificationDeletionReceiver.
            collapsed.deleteIntent.send()
            // Runs the deletion broadcast before the next delivery.
            AppLauncher.idle()
            deliver("message" to "Derde", "type" to "comments")
            // After deletion the count restarts, so a single message gives the title without a
            // number.
            assertEquals("Teltetro", shadowOf(notificationManager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
