package nl.teltetro.ui.poll

import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The member poll on Home, live from the socket; a vote goes to the server and stays shown. */
class PollViewTest : AppTest() {

    private fun storedVote(): Long? = AppLauncher.server.state.let { synchronized(it.lock) { it.pollVotes["uid-0001"]?.get(9001L) } }

    @Test
    fun aMemberVotesInTheHomePollAndTheVoteStaysShown() {
        var activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        // The poll row comes after the offer and the MGP rows.
        activity.findViewById<RecyclerView>(R.id.timelineRecycler).scrollToPosition(2)
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Poll van de week") && AppLauncher.shows(activity, "60%") })

        AppLauncher.touch(AppLauncher.viewShowing(activity, "Regenboog")!!)

        // The server counts the vote (Regenboog now 7 of 11) and pushes the new result.
        assertTrue(AppLauncher.waitFor(15_000) { storedVote() == 9102L })
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Bedankt voor je stem!") && AppLauncher.shows(activity, "64%") })

        // Away to Videos and back Home: the new poll view shows the stored vote.
        AppLauncher.touch(AppLauncher.viewShowing(activity, "Videos")!!)
        activity = AppLauncher.follow(activity, 3_000) { !AppLauncher.shows(it, "Poll van de week") }
        AppLauncher.touch(AppLauncher.viewShowing(activity, "Home")!!)
        activity.findViewById<RecyclerView>(R.id.timelineRecycler).scrollToPosition(2)
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Bedankt voor je stem!") })
        assertEquals(9102L, storedVote())
    }
}
