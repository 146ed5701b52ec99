package nl.teltetro.data.api.interceptor

import nl.teltetro.data.user.UserRepository
import nl.teltetro.data.user.UserStore
import nl.teltetro.stub.AppLauncher
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Job 29's session rules: an expired session token is refreshed on 401; a refused refresh signs the member out. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TokenRefreshAuthenticatorTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun tearDown() = AppLauncher.stopApp()

    @Test
    fun expiredTokenIsRefreshedAndARefusedRefreshSignsOut() {
        AppLauncher.reachMain()
        AppLauncher.signIn()
        val store = GlobalContext.get().get<UserStore>()
        val users = GlobalContext.get().get<UserRepository>()
        val state = AppLauncher.server.state
        val first = store.userInfo!!

        val refreshes = { AppLauncher.server.requests.count { it.path == "/2.7/session_tokens/refresh" } }

        // The session token expires: the next call gets 401, refreshes the session and is retried
        // with the new token (the server accepts only a live one).
        AppLauncher.server.expireToken(first.token)
        users.fetchUser().blockingAwait()
        assertNotEquals(first.token, store.userInfo!!.token)
        val refreshed = refreshes()
        assertTrue(refreshed >= 1)

        // The server ends the whole session, refresh token too: the refresh is refused and the member signed out.
        synchronized(state.lock) { state.sessions.clear() }
        assertTrue(users.fetchUser().blockingGet() != null)
        AppLauncher.idle()
        assertNull(store.userInfo)
        assertTrue(refreshes() > refreshed)
    }
}
