package nl.teltetro.ui.splash

import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The app starts from its manifest, asks for consent, and opens the main screen with the
 * stand-in server's timeline. */
@Config(qualifiers = "h1280dp") // tall enough for the live MGP and poll above the first article
class AppStartTest : AppTest() {

    @Test
    fun firstStartGoesThroughConsentAndOnboardingToTheTimeline() {
        AppLauncher.installProviders()
        var activity = AppLauncher.launch(waitMillis = 8_000) { AppLauncher.shows(it, "Accept all") }
        assertTrue(AppLauncher.tap(activity, "Accept all"))
        activity = AppLauncher.follow(activity, 8_000) { AppLauncher.shows(it, "Skip") }
        assertTrue(AppLauncher.tap(activity, "Skip"))
        // The timeline's first row: the newest article, or the live poll once the socket has it.
        val firstRows = listOf("Nieuw album van De Kust", "Poll van de week")
        activity = AppLauncher.follow(activity, 8_000) { a -> firstRows.any { AppLauncher.shows(a, it) } }

        assertEquals(MainActivity::class.java, activity.javaClass)
        val texts = AppLauncher.visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), firstRows.any { it in texts })
        assertTrue(texts.toString(), "Messages" in texts)
    }
}
