package nl.teltetro.data.api.interceptor

import nl.teltetro.data.user.UserRepository
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.util.concurrent.TimeUnit

/**
 * The app's API client as the Koin graph builds it, against the stand-in server: a sign-in posts a
 * session that the server keeps, every call carries the app's User-Agent, an expired token is
 * refreshed once and the call retried, and a refused refresh signs the user out without looping.
 */
class TokenRefreshAuthenticatorTest : AppTest() {

    @Test
    fun anExpiredTokenIsRefreshedOnceAndARefusedRefreshSignsOut() {
        AppLauncher.reachMain()
        AppLauncher.signIn()
        val server = AppLauncher.server
        val users = GlobalContext.get().get<UserRepository>()
        fun refreshes() = server.requests.count { it.path == "/2.7/session_tokens/refresh" }

        // The posted session is the server's, and the client's User-Agent went with it.
        val first = users.userInfo!!.token
        assertEquals(users.userInfo!!.refreshToken, synchronized(server.state.lock) { server.state.sessions[first]?.get("refresh_token") })
        val agent = server.requests.last { it.path == "/2.7/session_tokens" }.getHeader("User-Agent")!!
        assertTrue(agent, agent.startsWith("Teltetro/7.6.5 (nl.teltetro.app; build:21730; Android"))

        // The server forgets the access token; its refresh token still holds.
        synchronized(server.state.lock) { server.state.sessions["expired"] = server.state.sessions.remove(first)!! }
        assertNull(users.fetchUser().timeout(15, TimeUnit.SECONDS).blockingGet())
        assertEquals(1, refreshes())
        val second = users.userInfo!!.token
        assertNotEquals(first, second)
        assertEquals("Bearer $second", server.requests.last { it.path == "/2.7/members/me" }.getHeader("Authorization"))

        // Both tokens gone: the refresh's own 401 ends the attempt and the user is signed out.
        synchronized(server.state.lock) { server.state.sessions.clear() }
        assertNotNull(users.fetchUser().timeout(15, TimeUnit.SECONDS).blockingGet())
        assertEquals(2, refreshes())
        assertTrue(AppLauncher.waitFor { users.userInfo == null })
    }
}
