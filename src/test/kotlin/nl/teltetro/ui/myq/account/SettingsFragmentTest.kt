/*
 * Signs in, hands the app a push token through QMessagingService, flips the two notification
 * switches in My Q and reads the server's record of that token after each tap. It then taps every
 * Settings item and checks the Intent it started, opens My account, goes back and logs out.
 */
package nl.teltetro.ui.myq.account

import nl.teltetro.notifications.QMessagingService
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.myq.MyQFragmentTest
import nl.teltetro.ui.myq.settings.consents.ConsentsActivity
import nl.teltetro.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The push switches reach the server, and each Settings item opens its page or screen. */
class SettingsFragmentTest : AppTest() {

    /**
     * Null until the app registered the token; read under the state's lock because the server
     * writes it on its own thread.
     */
    private fun registered() = synchronized(AppLauncher.server.state.lock) {
        AppLauncher.server.state.pushTokens.firstOrNull { it["id"] == "fcm-token-1" }?.get("notifications")
    }

    @Test
    fun pushSwitchesReachTheServerAndSettingsItemsOpenTheirScreens() {
        val main = AppLauncher.reachMain()
        AppLauncher.signIn()
        // Firebase hands the app its push token.
        Robolectric.buildService(QMessagingService::class.java).create().get().onNewToken("fcm-token-1")

        MyQFragmentTest.openMyQ(main)
        // After this tap the server lists both kinds; the actions tap then leaves only comments.
        assertTrue(AppLauncher.tap(main, "Notify me about messages"))
        assertTrue("${AppLauncher.server.state.pushTokens}", AppLauncher.waitFor { registered() == "comments,call_to_action" })
        assertTrue(AppLauncher.tap(main, "Notify me about actions"))
        assertTrue(AppLauncher.waitFor { registered() == "comments" })

        assertTrue(AppLauncher.tap(main, "Settings"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "About the app") })
        // nextStartedActivity takes the started Intent off the queue, so each call sees only what
        // its own tap opened.
        val opened = { text: String -> assertTrue(text, AppLauncher.tap(main, text)); shadowOf(main).nextStartedActivity }
        // Web pages leave as Intents with a URL as data; the app's own screens are matched by
        // class name.
        assertEquals("https://radio.example/about", opened("About the app").dataString)
        assertEquals("https://radio.example/privacy", opened("Privacy statement").dataString)
        assertEquals("https://radio.example/contact", opened("Contact").dataString)
        assertEquals(OnboardingActivity::class.java.name, opened("Introduction").component!!.className)
        assertEquals(ConsentsActivity::class.java.name, opened("Privacy settings").component!!.className)

        assertTrue(AppLauncher.tap(main, "My account"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Account details") && AppLauncher.shows(main, "Delete account") })

        // The last item, below the screen's end: a person scrolls down to it and logs out.
        main.onBackPressed()
        // Back from My account returns to the Settings list, whose last item is Log out.
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Log out") })
        AppLauncher.touch(AppLauncher.viewShowing(main, "Log out")!!)
        // Settings disappearing shows the logout left that screen.
        assertTrue(AppLauncher.waitFor { !AppLauncher.shows(main, "About the app") })
    }
}
