package nl.teltetro.ui.onboarding

import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Onboarding reopened from Settings shows its cards and closes back to the app. */
class OnboardingTest : AppTest() {

    @Test
    fun reopenedFromSettingsShowsTheCardsAndCloses() {
        val main = AppLauncher.reachMain()
        assertEquals(MainActivity::class.java, main.javaClass)

        // The intent SettingsFragment's onboarding row fires.
        main.startActivity(OnboardingActivity.createIntent(main))
        val onboarding = AppLauncher.follow(main, 5_000) { it is OnboardingActivity && AppLauncher.shows(it, "Listen live") }
        assertEquals(OnboardingActivity::class.java, onboarding.javaClass)
        // Opened again, it closes instead of skipping, and the last card's button is not shown yet.
        assertTrue(AppLauncher.shows(onboarding, "Close"))
        assertFalse(AppLauncher.shows(onboarding, "Skip"))
        assertFalse(AppLauncher.shows(onboarding, "To the app"))

        assertTrue(AppLauncher.tap(onboarding, "Next"))
        assertTrue(AppLauncher.tap(onboarding, "Next"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(onboarding, "To the app") })

        assertTrue(AppLauncher.tap(onboarding, "To the app"))
        assertTrue(onboarding.isFinishing)
        // It returns to the screen that opened it: no new main screen is started.
        assertNull(shadowOf(onboarding).nextStartedActivity)
    }
}
