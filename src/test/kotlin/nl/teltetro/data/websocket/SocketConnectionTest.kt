package nl.teltetro.data.websocket

import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 36: the app's socket connects at start, authenticates once signed in, and re-joins after a reconnect. */
class SocketConnectionTest : AppTest() {

    @Test
    fun socketConnectsAuthenticatesAndRejoins() {
        val server = AppLauncher.server
        val main = AppLauncher.reachMain()
        assertTrue(AppLauncher.waitFor(15_000) { server.socket.connections.any { it.joins.isNotEmpty() } })

        AppLauncher.signIn()
        val uid = (server.state.users.first() as Map<*, *>)["uid"]
        assertTrue(AppLauncher.tap(main, "Messages"))
        assertTrue(AppLauncher.waitFor(15_000) { server.socket.connections.any { it.uid == uid } })
        val before = server.socket.connections.single()
        val joined = before.joins.values.toSet()

        // The server drops the connection; the app connects again, authenticates and re-joins.
        server.socket.closeAll()
        assertTrue(AppLauncher.waitFor(15_000) {
            server.socket.connections.any { it !== before && it.uid == uid && it.joins.values.toSet().containsAll(joined) }
        })
        // A reply from the studio arrives over the new connection.
        server.reply(uid as String, "Dank voor je bericht")
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(main, "Dank voor je bericht") })
    }
}
