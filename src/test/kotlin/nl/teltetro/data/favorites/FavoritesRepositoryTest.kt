package nl.teltetro.data.favorites

import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.server.list
import nl.teltetro.stub.server.long
import nl.teltetro.stub.server.obj
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Favourites through the app's Koin graph against the stand-in server. */
class FavoritesRepositoryTest : AppTest() {


    @Test
    fun favouritesFollowTheMemberAndTheServer() {
        AppLauncher.reachMain()
        val repository = GlobalContext.get().get<FavoritesRepository>()
        // Each helper takes only the first emitted value, which is the state at the moment of the
        // call.
        fun isFavorite(id: Long) = repository.observeIsFavorite(id).subscribeOn(Schedulers.io()).blockingFirst()
        fun count() = repository.getFavoriteCount().subscribeOn(Schedulers.io()).blockingFirst()

        // Signed out, nothing reaches the server.
        assertEquals(NotSignedInException, repository.addFavorite(1001).blockingGet())

        // Signing in syncs the member's favourites from the server.
        AppLauncher.signIn()
        // The member's server-side list already holds 1002, so the sync on sign-in makes it a
        // local favourite. It is polled because that sync runs asynchronously.
        assertTrue(AppLauncher.waitFor { isFavorite(1002) })
        repository.addFavorite(1001).blockingAwait()
        assertTrue(1001L in Screens.serverFavorites())
        assertTrue(isFavorite(1001))
        // The two favourites are 1002 from the sync and 1001 just added.
        assertEquals(2, count())

        // A favourite removed elsewhere goes on the next sync.
        synchronized(server.state.lock) { server.state.favorites["uid-0001"].list().removeAll { it.obj()["id"].long() == 1002L } }
        // The sync is awaited here, so the next check needs no polling.
        repository.syncFavorites().blockingAwait()
        assertFalse(isFavorite(1002))
        repository.removeFavorite(1001).blockingAwait()
        assertFalse(1001L in Screens.serverFavorites())
        // A count of 0 also shows that 1002 left the local store on sync, not only 1001.
        assertEquals(0, count())
    }
}
