package nl.teltetro.data.rating

import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.data.track.TrackRepository
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/**
 * The rules the ratings rest on, through the app's Koin graph against the stand-in server: no
 * vote without a member, the server's ratings replace the local ones on sync, and the tracks of an
 * unknown channel end in an error.
 */
class RatingRepositoryTest : AppTest() {

    @Test
    fun votesNeedAMemberSyncFollowsTheServerAndUnknownChannelsFail() {
        AppLauncher.installProviders()
        val ratings = GlobalContext.get().get<RatingRepository>()
        val zomer = PlayerTrack("TT0001", "Zomer", null, "De Kust")

        ratings.postVote(zomer, Rating.THUMBS_DOWN).test().await().assertError(NotSignedInException)
        assertTrue(server.requests.none { it.path!!.contains("/ratings") })

        AppLauncher.signIn()
        assertTrue(AppLauncher.waitFor(20_000) { ratings.getRating(zomer).blockingGet() == Rating.THUMBS_UP })
        // A rating withdrawn on the server (another device) is gone locally after the next sync.
        synchronized(server.state.lock) { (server.state.ratings["uid-0001"] as MutableList<*>).clear() }
        ratings.syncRatings().blockingAwait()
        assertEquals(Rating.NONE, ratings.getRating(zomer).blockingGet())

        GlobalContext.get().get<TrackRepository>().getLatestTrack("unknown").test().await().assertNoValues().assertNotComplete()
    }
}
