package nl.teltetro.ui.player_view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import nl.teltetro.app.R
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.timeline.TimelineAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** A video item's page plays its HLS stream in the page's player, reports it, and shows the end state with the related video to play next, on a tap or when its countdown runs out. */
class QVideoPlayerViewTest : AppTest() {

    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun aVideoPlaysInItsPageToTheEnd() {
        val main = AppLauncher.reachMain() as MainActivity
        val adapter = main.findViewById<RecyclerView>(R.id.timelineRecycler).adapter as TimelineAdapter
        // What a tap on the video row does: the timeline asks the main screen to open the item.
        main.openTimelineItem(adapter.currentList!!.filterIsInstance<VideoItem>().first())

        val player = { main.findViewById<QVideoPlayerView>(R.id.videoPlayerView) }
        // Robolectric's clock runs an animation to its end as soon as the app is idle, so the 10 s
        // countdown of the end screen runs out at once. A person taps its Cancel while it runs: here
        // right when the video ends, after the page's own listener showed the end screen. The
        // listener is in place once the page has its player, before time passes, so the 2 s video
        // can't end unseen.
        assertTrue(AppLauncher.waitFor { player()?.findViewById<PlayerView>(R.id.exoPlayerView)?.player != null })
        val next = player()!!.findViewById<View>(R.id.relatedVideosView)
        val exoPlayer = player()!!.findViewById<PlayerView>(R.id.exoPlayerView).player!!
        exoPlayer.addListener(object : Player.Listener {
            @Deprecated("The page's own listener takes this form.")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState != Player.STATE_ENDED) return
                next.findViewById<View>(R.id.continueWatchingCancel).performClick()
                exoPlayer.removeListener(this)
            }
        })
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { player()?.isShown == true && player()!!.isVideoPlaying })
        // The item's ad tag reaches the ads loader; with no ads served the content plays.
        assertTrue(ShadowLog.getLogsForTag("ImaAdsLoader").any { "/ads/vast?iu=%2Fteltetro%2Fvideo&correlator=" in it.msg })
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { events().any { it.startsWith("event video_started") } && events().any { it.startsWith("event video_play") } })
        // Played out: the replay button shows and the end is reported.
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { player()!!.findViewById<View>(R.id.replayButton).isShown })
        assertTrue(events().any { it.startsWith("event video_ended") })
        assertTrue(events().any { it.startsWith("event video_viewed_") })
        assertTrue(player()!!.findViewById<PlayerView>(R.id.exoPlayerView).player!!.currentPosition > 0)

        // The end screen offers the related video, with its title and poster. Its countdown was
        // cancelled, so nothing opened; the play button opens the video and plays it.
        assertTrue(next.isShown)
        assertTrue(AppLauncher.server.requests.none { it.path!!.startsWith("/media/video-1010.m3u8") })
        assertEquals("Liza Veen achter de schermen", next.findViewById<TextView>(R.id.continueWatchingTitle).text.toString())
        assertTrue(AppLauncher.waitWhileTimePasses(10_000) { next.findViewById<ImageView>(R.id.continueWatchingPoster).drawable != null })
        next.findViewById<View>(R.id.continueWatchingPlayButton).performClick()
        // The page plays (isVideoPlaying) as soon as the play is asked for; the HLS request follows.
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) {
            main.findViewById<TextView>(R.id.title).text == "Liza Veen achter de schermen" && player()!!.isVideoPlaying &&
                AppLauncher.server.requests.any { it.path!!.startsWith("/media/video-1010.m3u8") }
        })

        // At that video's end nothing is tapped: the countdown to its related video runs out, and
        // that video opens and plays by itself.
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) {
            main.findViewById<TextView>(R.id.title).text == "Live sessie: Liza Veen" && player()!!.isVideoPlaying &&
                AppLauncher.server.requests.count { it.path!!.startsWith("/media/video-1002.m3u8") } == 2
        })
    }
}
