/*
 * Both tests cut the network by setting Robolectric's shadow ConnectivityManager to have no active
 * network. The first reaches the main screen once so that channels and tabs are stored, then
 * starts again offline and expects the main screen with no new server requests. The second
 * installs providers only, so nothing is stored, and starts offline to the splash error. It then
 * restores the network and expects retry to reach the consent wall.
 */
package nl.teltetro.ui.splash

import android.content.Context
import android.net.ConnectivityManager
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Without a network, a start with the channels and tabs stored by an earlier start opens the
 * main screen; with nothing stored, the splash shows its error, and retry starts the app once the
 * network is back.
 */
class OfflineStartTest : AppTest() {

    private val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    /**
     * Read when the test instance is built, before either test clears it, so the retry test can
     * restore this exact network.
     */
    private val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo

    @Test
    fun offlineStartUsesTheStoredChannelsAndTabs() {
        AppLauncher.reachMain()
        connectivity.setActiveNetworkInfo(null)
        val requests = AppLauncher.server.requests.size

        val main = AppLauncher.launch(waitMillis = 8_000) { it is MainActivity && AppLauncher.shows(it, "Acties") }
        assertEquals(AppLauncher.visibleTexts(main.window.decorView).toString(), MainActivity::class.java, main.javaClass)
        assertTrue(AppLauncher.shows(main, "Acties"))
        // An unchanged count proves that the offline start was served from storage alone.
        assertEquals(requests, AppLauncher.server.requests.size)
    }

    @Test
    fun withNothingStoredTheErrorScreenRetries() {
        AppLauncher.installProviders()
        connectivity.setActiveNetworkInfo(null)
        val splash = AppLauncher.launch(waitMillis = 8_000) { AppLauncher.shows(it, "Try again") }
        assertEquals(SplashActivity::class.java, splash.javaClass)
        assertTrue(AppLauncher.shows(splash, "Try again"))

        connectivity.setActiveNetworkInfo(network)
        assertTrue(AppLauncher.tap(splash, "Try again"))
        assertTrue(AppLauncher.waitFor(8_000) { AppLauncher.shows(splash, "Accept all") })
    }
}
