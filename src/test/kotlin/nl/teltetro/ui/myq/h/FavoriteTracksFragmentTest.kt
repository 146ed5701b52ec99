/*
 * Signs in, opens My Q, and checks the liked tracks list and then the favourites list against the
 * server's data, using back to return between the two lists.
 */
package nl.teltetro.ui.myq.h

import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.myq.MyQFragmentTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** My Q's liked tracks and favourite items lists show the member's ratings and favourites from the server. */
class FavoriteTracksFragmentTest : AppTest() {

    @Test
    fun likedTracksAndFavouritesListTheMembersChoices() {
        val main = AppLauncher.reachMain()
        AppLauncher.signIn()
        MyQFragmentTest.openMyQ(main)

        assertTrue(AppLauncher.waitFor { AppLauncher.tap(main, "Liked tracks (1)") })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Zomer") && AppLauncher.shows(main, "De Kust") })
        main.onBackPressed()

        // The second list gets a 15 s wait, and if the tap never lands, the visible texts become
        // the failure message.
        val opened = AppLauncher.waitFor(15_000) { AppLauncher.tap(main, "Favourites (1)") }
        assertTrue(AppLauncher.visibleTexts(main.window.decorView).toString(), opened)
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Live sessie: Liza Veen") })
        // The Home timeline's article must not appear among the favourites.
        assertTrue(AppLauncher.visibleTexts(main.window.decorView).toString(), !AppLauncher.shows(main, "Nieuw album van De Kust"))
    }
}
