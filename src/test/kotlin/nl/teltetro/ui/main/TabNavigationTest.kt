package nl.teltetro.ui.main

import androidx.fragment.app.Fragment
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.base.QTabBar
import nl.teltetro.ui.base.web.QWebFragment
import nl.teltetro.ui.message.MessagesFragment
import nl.teltetro.ui.player.PlayerFragment
import nl.teltetro.ui.splash.DeepLinkTest.Companion.currentFragment
import nl.teltetro.ui.splash.DeepLinkTest.Companion.selectedTab
import nl.teltetro.ui.timeline.TimelineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The tab bar shows the app's tabs and the menu's web tab; each tab keeps its own stack,
 * a reselect resets it, back goes Home and then leaves; an offer's badge shows on Home.
 */
class TabNavigationTest : AppTest() {

    @Test
    fun tabsKeepTheirStacksResetOnReselectAndBackGoesHomeThenExits() {
        val main = AppLauncher.reachMain() as MainActivity
        assertEquals("Home", selectedTab(main))
        val home: Fragment? = currentFragment(main)
        assertTrue(home is TimelineFragment)

        val roots = mapOf("Videos" to TimelineFragment::class.java, "Listen" to PlayerFragment::class.java,
            "Acties" to QWebFragment::class.java, "Messages" to MessagesFragment::class.java)
        for ((tab, root) in roots) {
            assertTrue(tab, AppLauncher.tap(main, tab))
            assertEquals(tab, selectedTab(main))
            assertEquals(tab, root, currentFragment(main)?.javaClass)
        }
        assertNotSame(home, currentFragment(main))

        // Home's stack: a page opened there is still on top after a visit to another tab.
        assertTrue(AppLauncher.tap(main, "Home"))
        assertSame(home, currentFragment(main))
        main.openWebPage(AppLauncher.server.root + "/web/actie.html", "Actie")
        AppLauncher.idle()
        val page = currentFragment(main)
        assertTrue(page is QWebFragment)
        assertTrue(AppLauncher.tap(main, "Listen"))
        assertTrue(AppLauncher.tap(main, "Home"))
        assertSame(page, currentFragment(main))
        // Reselecting Home clears its stack back to the timeline.
        assertTrue(AppLauncher.tap(main, "Home"))
        assertSame(home, currentFragment(main))

        // Back: from another tab to Home (Videos' root is a timeline too), from Home out of the app.
        assertTrue(AppLauncher.tap(main, "Videos"))
        main.onBackPressedDispatcher.onBackPressed()
        AppLauncher.idle()
        assertEquals("Home", selectedTab(main))
        assertTrue(AppLauncher.tap(main, "Messages"))
        main.onBackPressedDispatcher.onBackPressed()
        AppLauncher.idle()
        assertEquals("Home", selectedTab(main))
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        AppLauncher.idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theOffersBadgeShowsOnHome() {
        val main = AppLauncher.reachMain()
        val bar = main.findViewById<QTabBar>(R.id.mainTabBar)
        // The server's running offer carries the badge "Actie"; the app joins its stream at start.
        assertTrue(AppLauncher.waitFor(20_000) { bar.hasBadgeText() })
        assertTrue(AppLauncher.shows(main, "Actie"))
        AppLauncher.server.updateOffer(6001, mapOf("badge" to "Nu!"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Nu!") })
    }
}
