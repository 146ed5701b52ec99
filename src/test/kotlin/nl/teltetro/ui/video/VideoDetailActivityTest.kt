package nl.teltetro.ui.video

import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.message.MessageVideoPreviewActivity
import nl.teltetro.ui.message.MessagesFragment
import org.junit.Assert.assertTrue
import org.junit.Test

/** The full-screen video viewer plays a video to its end, and the preview of a video to send plays. */
class VideoDetailActivityTest : AppTest() {

    @Test
    fun aVideoPlaysInTheViewerAndInThePreview() {
        val main = AppLauncher.reachMain()
        val video = Uri.parse(AppLauncher.server.apiBaseUrl.substringBefore("/2.7") + "/media/message-video.mp4")

        // A video in a message or comment opens the viewer.
        VideoDetailActivity.start(main, video)
        val viewer = AppLauncher.follow(main, 5_000) { it is VideoDetailActivity }
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { viewer.findViewById<View>(R.id.videoDetailVideoPlayer).isShown && !viewer.findViewById<View>(R.id.videoDetailLoader).isShown })
        // At the end the replay button shows; replay plays it again.
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { viewer.findViewById<View>(R.id.replayButton).isShown })
        val replayed = whilePlaying(viewer.findViewById<PlayerView>(R.id.videoDetailVideoPlayer).player!!) { !viewer.findViewById<View>(R.id.replayButton).isShown }
        AppLauncher.touch(viewer.findViewById(R.id.replayButton))
        assertTrue(AppLauncher.waitWhileTimePasses(5_000, replayed))

        // A video chosen to send in Messages opens its preview, which plays; played out, its button plays it again.
        AppLauncher.touch(AppLauncher.viewShowing(main, "Messages")!!)
        val messages = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MessagesFragment }
        MessageVideoPreviewActivity.start(messages, video, "Kijk!")
        val preview = AppLauncher.follow(main, 5_000) { it is MessageVideoPreviewActivity }
        assertTrue(AppLauncher.shows(preview, "Kijk!"))
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { preview.findViewById<View>(R.id.videoPreviewPlayerView).isShown && !preview.findViewById<View>(R.id.videoPreviewLoadingIndicator).isShown })
        val player = preview.findViewById<PlayerView>(R.id.videoPreviewPlayerView).player!!
        // Played to its end, the button plays it again.
        assertTrue(AppLauncher.waitWhileTimePasses(15_000) { player.playbackState == Player.STATE_ENDED })
        val playsAgain = whilePlaying(player) { true }
        AppLauncher.touch(preview.findViewById(R.id.videoPreviewPlayButton))
        assertTrue(AppLauncher.waitWhileTimePasses(5_000, playsAgain))
    }

    /**
     * Whether [check] held at a moment [player] played, from now on: the stand-in's clip lasts a
     * second, so it can play out between two looks of a wait.
     */
    private fun whilePlaying(player: Player, check: () -> Boolean): () -> Boolean {
        var seen = false
        player.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY && playWhenReady && check()) seen = true
            }
        })
        return { seen }
    }
}
