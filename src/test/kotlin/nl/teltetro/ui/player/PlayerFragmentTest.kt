package nl.teltetro.ui.player

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Listen tab with the stand-in server's channels, now playing and upcoming tracks, webcam toggle and track history. */
class PlayerFragmentTest : AppTest() {

    private fun androidx.fragment.app.FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listenTabShowsChannelsTracksAndTheirHistory() {
        // More plays than one page, so the history pages back.
        synchronized(server.state.lock) {
            server.state.tracks["teltetro"]!!.addAll(0, (1..20).map {
                mutableMapOf("played_at" to "2020-01-01T10:%02d:00Z".format(it), "title" to "Oud nummer $it", "selector_code" to "OLD$it",
                    "artist" to mapOf("id" to 90, "name" to "Archief"), "sub_artists" to emptyList<Any>())
            })
        }

        val activity = AppLauncher.reachMain() as androidx.fragment.app.FragmentActivity
        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(20_000) { activity.text(R.id.nowPlayingSongTitle) == "Rode Draad" })

        val texts = AppLauncher.visibleTexts(activity.window.decorView)
        // Two channels in the carousel (the first one shows its image instead of its name).
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.channelRecycler).adapter!!.itemCount)
        assertTrue(texts.toString(), "Teltetro Non-Stop" in texts)
        assertEquals("Het Verband", activity.text(R.id.nowPlayingArtistName))
        assertTrue(texts.toString(), "Soon" in texts)
        // The channel has a webcam: its toggle shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.webcamToggle).visibility)

        // Scrolling back to the oldest loaded track pages in the older plays.
        val history = activity.findViewById<RecyclerView>(R.id.trackHistoryRecycler)
        val loaded = history.adapter!!.itemCount
        history.scrollToPosition(0)
        assertTrue(waitWhileTimePasses { history.adapter!!.itemCount > loaded })
        assertTrue(server.requests.any { it.path!!.contains("upto=") })

        // The MGP vote below the player: a person scrolls down to its second song and votes.
        val secondVote = activity.findViewById<View>(R.id.secondOptionSongView).findViewById<View>(R.id.voteButton)
        assertTrue(AppLauncher.waitFor { secondVote.isShown })
        AppLauncher.touch(secondVote)
        assertTrue(AppLauncher.waitFor { server.requests.any { it.path == "/2.7/mgp/votes" } })
    }
}
