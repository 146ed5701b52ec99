package nl.teltetro.ui.offer

import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The offer the station starts shows on Home with its badge on the tab; signing up needs an account. */
class OfferViewTest : AppTest() {

    private fun subscribed(): Boolean = AppLauncher.server.state.let { synchronized(it.lock) { it.offerSubscriptions[6001L]?.containsKey("uid-0001") == true } }

    @Test
    fun aMemberSignsUpForTheOfferOnHome() {
        val activity = AppLauncher.reachMain()
        // The station starts the offer; the server pushes it on the socket.
        AppLauncher.server.updateOffer(6001L, mapOf("state" to "running"))
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Win kaarten!") })
        // The offer's badge on the tab bar.
        assertTrue(AppLauncher.shows(activity, "Actie"))

        // Signed out, the button asks to sign in first.
        AppLauncher.touch(AppLauncher.viewShowing(activity, "Ik doe mee")!!)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        AppLauncher.signIn()
        AppLauncher.touch(AppLauncher.viewShowing(activity, "Ik doe mee")!!)
        assertTrue(AppLauncher.waitFor(15_000) { subscribed() })
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Je doet mee!") })
    }
}
