package nl.teltetro.ui.myq.h

import nl.teltetro.stub.AppLauncher
import nl.teltetro.ui.myq.MyQFragmentTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Job 32: My Q's liked tracks and favourite items lists show the member's ratings and favourites from the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FavoriteTracksFragmentTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun tearDown() = AppLauncher.stopApp()

    @Test
    fun likedTracksAndFavouritesListTheMembersChoices() {
        val main = AppLauncher.reachMain()
        AppLauncher.signIn()
        MyQFragmentTest.openMyQ(main)

        assertTrue(AppLauncher.waitFor { AppLauncher.tap(main, "Liked tracks (1)") })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Zomer") && AppLauncher.shows(main, "De Kust") })
        main.onBackPressed()

        assertTrue(AppLauncher.waitFor { AppLauncher.tap(main, "Favourites (1)") })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Live sessie: Liza Veen") })
        assertTrue(AppLauncher.visibleTexts(main.window.decorView).toString(), !AppLauncher.shows(main, "Nieuw album van De Kust"))
    }
}
