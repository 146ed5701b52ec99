package nl.teltetro.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLog

/**
 * When the app comes back to the foreground, it fetches the tab-bar menu again (stored for
 * the next tab bar) and refreshes the remote config.
 */
class ForegroundRefreshersTest : AppTest() {

    private fun remoteConfigFetches() = ShadowLog.getLogsForTag("FirebaseRemoteConfig").count { it.msg.startsWith("fetchAndActivate") }

    @Test
    fun comingToTheForegroundRefreshesTheMenuAndTheRemoteConfig() {
        AppLauncher.reachMain()
        val server = AppLauncher.server
        val store = GlobalContext.get().get<TabBarItemStore>()
        fun storedNames() = store.observeItems().subscribeOn(Schedulers.io()).blockingFirst().map { it.name }
        assertEquals(listOf("Acties", "Top 40"), storedNames())
        val menuFetches = server.requests.count { it.path == "/2.7/app?beta=true" }
        val configFetches = remoteConfigFetches()
        assertTrue(configFetches >= 1)

        // The station renames its web tab while the app is in the background.
        synchronized(server.state.lock) { (server.state.menu[0] as MutableMap<String, Any?>)["name"] = "Acties 2" }
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)

        assertTrue(AppLauncher.waitFor { storedNames() == listOf("Acties 2", "Top 40") })
        assertEquals(menuFetches + 1, server.requests.count { it.path == "/2.7/app?beta=true" })
        assertEquals(configFetches + 1, remoteConfigFetches())
    }
}
