package nl.teltetro.ui.splash

import nl.teltetro.stub.AppLauncher
import nl.teltetro.ui.main.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Job 1: the app starts from its manifest, asks for consent, and opens the main screen with the
 * stand-in server's timeline. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AppStartTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun tearDown() = AppLauncher.endProcess()

    @Test
    fun firstStartGoesThroughConsentAndOnboardingToTheTimeline() {
        AppLauncher.installProviders()
        var activity = AppLauncher.launch(waitMillis = 8_000) { AppLauncher.shows(it, "Accept all") }
        assertTrue(AppLauncher.tap(activity, "Accept all"))
        activity = AppLauncher.follow(activity, 8_000) { AppLauncher.shows(it, "Skip") }
        assertTrue(AppLauncher.tap(activity, "Skip"))
        activity = AppLauncher.follow(activity, 8_000) { AppLauncher.shows(it, "Poll van de week") }

        assertEquals(MainActivity::class.java, activity.javaClass)
        val texts = AppLauncher.visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), "Poll van de week" in texts)
        assertTrue(texts.toString(), "Messages" in texts)
    }
}
