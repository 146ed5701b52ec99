package nl.garnolin.gtm.snowplow

import com.adjust.sdk.Adjust
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.myq.settings.consents.ConsentsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/**
 * Analytics events go through Tag Manager's container to Snowplow, whose tracker follows
 * the consent; Adjust starts with the stored consent.
 */
class SnowplowTrackerTest : AppTest() {

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun trackingFollowsTheConsent() {
        val main = AppLauncher.reachMain()
        // First start: no consent stored yet when Adjust starts, so Adjust starts disabled.
        assertTrue(logs("Adjust").toString(), "started: app token YOUR_APP_TOKEN, environment production" in logs("Adjust"))
        assertFalse(Adjust.isEnabled())

        // With consent given, the timeline's screen view reaches the consented tracker.
        assertTrue(logs("Snowplow").toString(), logs("Snowplow").any { it.startsWith("dpg/YOUR_APP_ID -> collector.example: ScreenView") })

        // The person refuses all in the consent settings; the next screen goes to the anonymous tracker.
        ConsentsActivity.start(main)
        val consents = AppLauncher.follow(main, 8_000) { AppLauncher.shows(it, "Refuse all") }
        assertTrue(AppLauncher.tap(consents, "Refuse all"))
        AppLauncher.follow(consents, 3_000) { it.isFinishing }
        ShadowLog.clear()
        assertTrue(AppLauncher.tap(main, "Messages"))
        assertTrue((logs("Snowplow") + logs("FirebaseAnalytics") + logs("TagManager")).toString(),
            AppLauncher.waitFor { logs("Snowplow").any { it.startsWith("dpg/YOUR_APP_ID.anon -> collector.example: ScreenView") } })
    }
}
