package nl.teltetro.ui.mgp

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** The MGP vote on Home shows the live vote from the socket; a vote reaches the server. */
class MgpViewTest : AppTest() {

    private fun votedSong(): Long? = AppLauncher.server.state.let { synchronized(it.lock) { it.mgpVotes["uid-0001"]?.get(7001L) } }

    @Test
    fun aListenerVotesForTheNextSongOnHome() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        activity.findViewById<RecyclerView>(R.id.timelineRecycler).scrollToPosition(1)
        val voteForNext = activity.getString(R.string.mgp_vote_for_next_song)
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, voteForNext) && AppLauncher.shows(activity, "Nachtlicht") })

        val song = generateSequence(AppLauncher.viewShowing(activity, "Nachtlicht")) { it.parent as? View }.first { it is MgpSongView }
        // On Home the vote shows under its header image.
        assertTrue(generateSequence(song) { it.parent as? View }.first { it is MgpView }.findViewById<View>(R.id.headerImage).isShown)
        AppLauncher.touch(song.findViewById(R.id.voteButton))

        assertTrue(AppLauncher.waitFor(15_000) { votedSong() == 802L })
        // The server pushes the new MGP state, which now shows as voted.
        val thanks = activity.getString(R.string.mgp_thanks_for_voting)
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, thanks) })
        assertTrue(song.findViewById<View>(R.id.voteButton).isActivated)
    }
}
