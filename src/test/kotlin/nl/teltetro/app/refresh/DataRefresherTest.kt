/*
 * Drives the whole app through AppLauncher: it reaches the main screen, signs in, opens My Q,
 * waits for the member's counts and turns on message notifications, then logs out from Settings.
 * Once the screen settles, it reads the Koin singletons directly to check the wipe: no user info,
 * no favourites, no ratings or rated tracks. The messages setting is the one thing that must
 * survive.
 */
package nl.teltetro.app.refresh

import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.model.RatingDao
import nl.teltetro.data.user.UserStore
import nl.teltetro.notifications.PushTokenManager
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.myq.MyQFragmentTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Logging out in Settings wipes the member's local data and My Q shows the signed-out state. */
class DataRefresherTest : AppTest() {

    @Test
    fun logoutWipesTheMembersDataAndMyQShowsSignedOut() {
        val main = AppLauncher.reachMain()
        AppLauncher.signIn()
        MyQFragmentTest.openMyQ(main)
        // The counts load asynchronously after sign-in, so the wait allows up to 15 seconds. If it
        // fails, the assertion message lists every visible text.
        val counted = AppLauncher.waitFor(15_000) { AppLauncher.shows(main, "Liked tracks (1)") && AppLauncher.shows(main, "Favourites (1)") }
        assertTrue(AppLauncher.visibleTexts(main.window.decorView).toString(), counted)
        // This is switched on before logout so that the last assertion can show the preference
        // outlives the wipe.
        assertTrue(AppLauncher.tap(main, "Notify me about messages"))

        assertTrue(AppLauncher.tap(main, "Settings"))
        // The tap is retried inside waitFor because the Settings screen may not show the button
        // yet.
        assertTrue(AppLauncher.waitFor { AppLauncher.tap(main, "Log out") })
        // Settings closes once the wipe is done, back on My Q in its signed-out state.
        assertTrue(AppLauncher.waitFor {
            !AppLauncher.shows(main, "Log out") && AppLauncher.shows(main, "Log in") && AppLauncher.shows(main, "Liked tracks") && AppLauncher.shows(main, "Favourites")
        })

        val koin = GlobalContext.get()
        assertNull(koin.get<UserStore>().userInfo)
        assertEquals(0, koin.get<FavoritesRepository>().getFavoriteCount().blockingFirst())
        // The ratings and rated tracks are cleared asynchronously, so they are polled rather than
        // asserted once.
        assertTrue(AppLauncher.waitFor { koin.get<RatingDao>().getAllRatings().blockingFirst().isEmpty() })
        assertTrue(AppLauncher.waitFor { koin.get<RatingDao>().getRatedTracks(Rating.THUMBS_UP).blockingFirst().isEmpty() })
        assertTrue(koin.get<PushTokenManager>().isMessagesEnabled)
    }
}
