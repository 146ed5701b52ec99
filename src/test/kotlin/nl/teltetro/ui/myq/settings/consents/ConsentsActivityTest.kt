package nl.teltetro.ui.myq.settings.consents

import app.ads.AppIdStore
import app.ads.UrlBuilder
import com.adjust.sdk.Adjust
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/**
 * The consent given on the wall at start is stored and read back by the app's consumers;
 * changed on the consent settings screen, they read the new choice.
 */
class ConsentsActivityTest : AppTest() {

    private val stream = "https://stream.example/teltetro.mp3"

    @Test
    fun theWallsChoiceIsStoredAndTheSettingsScreenChangesIt() {
        val main = AppLauncher.reachMain()
        val koin = GlobalContext.get()
        val consents = koin.get<ConsentRepository>()
        val urlBuilder = koin.get<UrlBuilder>()
        // The player builds stream URLs off the main thread (the advertising id client insists).
        fun streamUrl() = Single.fromCallable { urlBuilder.buildUrl(stream) }.subscribeOn(Schedulers.io()).blockingGet()

        // "Accept all" on the wall: every purpose, the consent string on stream URLs, Adjust on at
        // the next start's configuration.
        assertTrue(consents.firstConsents().blockingGet().allPurposes)
        assertEquals("standin.accept_all", streamUrl().getQueryParameter("aw_0_req.userConsentV2"))
        koin.get<AdjustTracker>().start()
        assertTrue(Adjust.isEnabled())

        // Settings' consents row.
        ConsentsActivity.start(main)
        val screen = AppLauncher.follow(main, 5_000) { it is ConsentsActivity && AppLauncher.shows(it, "Refuse all") }
        assertEquals(ConsentsActivity::class.java, screen.javaClass)
        assertTrue(AppLauncher.tap(screen, "Refuse all"))
        assertTrue(AppLauncher.waitFor { screen.isFinishing })

        val refused = consents.firstConsents().blockingGet()
        assertFalse(refused.allPurposes)
        val url = streamUrl()
        assertEquals("standin.reject_all", url.getQueryParameter("aw_0_req.userConsentV2"))
        // Without consent the stream carries the app's own id, not the advertising id.
        assertEquals(koin.get<AppIdStore>().uniqueId, url.getQueryParameter("listenerId"))
        koin.get<AdjustTracker>().start()
        assertFalse(Adjust.isEnabled())
    }
}
