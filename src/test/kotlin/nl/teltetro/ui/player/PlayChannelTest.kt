package nl.teltetro.ui.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import nl.teltetro.app.R
import nl.teltetro.data.channel.dao.RecentChannelStore
import nl.teltetro.stream.MediaSessionConnection
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Play, pause and stop a channel from the Listen tab; the media session, the mini player
 * and the now-playing notification follow, and the channel is remembered.
 */
class PlayChannelTest : AppTest() {

    private fun notifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun nowPlayingNotification() =
        notifications().any { it.extras.getCharSequence("android.title")?.toString() == "Rode Draad" && it.flags and Notification.FLAG_ONGOING_EVENT != 0 }

    @Test
    fun playPauseAndStopAChannel() {
        val activity = AppLauncher.reachMain()
        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(20_000) { activity.findViewById<TextView>(R.id.nowPlayingSongTitle).text.toString() == "Rode Draad" })
        val session = GlobalContext.get().get<MediaSessionConnection>()

        // The app's media browser connects to the service on its own; a person's tap comes later.
        val connected = MediaSessionConnection::class.java.getDeclaredField("connected").apply { isAccessible = true }
        assertTrue(AppLauncher.waitFor(20_000) { connected.getBoolean(session) })
        activity.findViewById<View>(R.id.playerPlayButton).performClick()
        assertEquals("teltetro", session.currentChannelId)
        // The service prepares the channel's stream, with the ad parameters, and remembers the channel.
        assertTrue(waitWhileTimePasses { server.requests.any { it.path!!.startsWith("/media/teltetro-high.wav?listenerId=") } })
        // It buffers, then plays: the media session goes to playing.
        assertTrue(waitWhileTimePasses { session.currentState.state == PlaybackStateCompat.STATE_PLAYING })
        assertTrue(waitWhileTimePasses { GlobalContext.get().get<RecentChannelStore>().recentChannelId == "teltetro" })
        // The mini player shows the channel, the now-playing notification its track.
        val mini = activity.findViewById<View>(R.id.miniPlayer)
        assertEquals("Teltetro", mini.findViewById<TextView>(R.id.channelTitle).text.toString())
        val miniButton = mini.findViewById<View>(R.id.playButton)
        assertTrue(waitWhileTimePasses { nowPlayingNotification() })
        // While audio plays, the Listen tab's header plays no webcam.
        val headerVideo = activity.findViewById<View>(R.id.channelHeader).findViewById<View>(R.id.videoPlayerView)
        assertFalse(headerVideo.isShown || server.requests.any { it.path!!.startsWith("/media/teltetro-webcam.m3u8") })

        // Stop from the mini player (a live stream's pause): the service stops and its notification goes.
        miniButton.performClick()
        assertTrue(waitWhileTimePasses { !nowPlayingNotification() })
        // The Listen tab's button offers play again.
        assertTrue(waitWhileTimePasses { activity.findViewById<View>(R.id.playerPlayButton).findViewById<View>(R.id.playButtonPlayIcon).isShown })

        // The webcam toggle switches to video: the header plays the channel's webcam (hidden again
        // while the stream buffers, shown once it plays).
        activity.findViewById<View>(R.id.tvShowButton).performClick()
        assertTrue(waitWhileTimePasses { server.requests.any { it.path!!.startsWith("/media/teltetro-webcam.m3u8") } && headerVideo.isShown })
    }
}
