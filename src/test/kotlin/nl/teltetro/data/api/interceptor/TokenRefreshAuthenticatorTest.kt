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

        // The calls the sign-in starts settle first (a refresh among them would change the session).
        AppLauncher.waitWhileTimePasses(1_000) { false }
        // The posted session is the server's, and the client's User-Agent went with it.
        val first = users.userInfo!!.token
        assertEquals(users.userInfo!!.refreshToken, synchronized(server.state.lock) { server.state.sessions[first]?.get("refresh_token") })
        val agent = server.requests.last { it.path == "/2.7/session_tokens" }.getHeader("User-Agent")!!
        assertTrue(agent, agent.startsWith("Teltetro/7.6.5 (nl.teltetro.app; build:21730; Android"))

        // The app's own calls run alongside (each of its 401s refreshes in turn, one at a time):
        // the checks look at the requests since each step and at what this call sent.
        fun since(mark: Int) = server.requests.toList().drop(mark)
        fun isRefresh(r: okhttp3.mockwebserver.RecordedRequest) = r.path == "/2.7/session_tokens/refresh"

        // The server forgets the access token; its refresh token still holds.
        val mark = server.requests.size
        synchronized(server.state.lock) { server.state.sessions["expired"] = server.state.sessions.remove(first)!! }
        assertNull(users.fetchUser().timeout(15, TimeUnit.SECONDS).blockingGet())
        val afterExpiry = since(mark)
        val refused = afterExpiry.filter { !isRefresh(it) && it.getHeader("Authorization") == "Bearer $first" }
        // The refresh happened, at most once per call refused (no retry refreshes again) ...
        assertTrue(afterExpiry.count(::isRefresh) in 1..refused.size)
        // ... and this call, refused with the old token, was retried with a new one the server holds.
        val me = afterExpiry.filter { it.path == "/2.7/members/me" }.map { it.getHeader("Authorization") }
        assertEquals("Bearer $first", me.first())
        val retried = me.drop(1).first { it != "Bearer $first" }!!.removePrefix("Bearer ")
        assertNotEquals(first, retried)
        // The app keeps the newest session the server handed out.
        assertTrue(AppLauncher.waitFor { synchronized(server.state.lock) { users.userInfo!!.token in server.state.sessions.keys } })

        // Both tokens gone: the refresh's own 401 ends the attempt and the user is signed out.
        val mark2 = server.requests.size
        synchronized(server.state.lock) { server.state.sessions.clear() }
        assertNotNull(users.fetchUser().timeout(15, TimeUnit.SECONDS).blockingGet())
        assertTrue(AppLauncher.waitFor { users.userInfo == null })
        val afterLoss = since(mark2)
        assertTrue(afterLoss.count(::isRefresh) in 1..afterLoss.count { !isRefresh(it) && it.getHeader("Authorization") != null })
        // No loop: signed out, nothing refreshes any more.
        val settled = refreshes()
        AppLauncher.waitFor(500) { false }
        assertEquals(settled, refreshes())
    }
}
