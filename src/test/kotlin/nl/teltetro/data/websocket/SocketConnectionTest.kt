package nl.teltetro.data.websocket

import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/**
 * The websocket as the app's Koin graph builds it, against the stand-in server: it connects once
 * the app is in the foreground, joins a channel's program stream (getting the current program),
 * receives the next program, joins again after the server drops the connection, and leaves.
 */
class SocketConnectionTest : AppTest() {

    @Test
    fun programChangesArriveAndTheJoinSurvivesAReconnect() {
        AppLauncher.reachMain()
        val server = AppLauncher.server
        val key = Triple("teltetro", "program", "change")
        fun joined() = server.socket.connections.any { key in it.joins.values }

        val programs = GlobalContext.get().get<ChannelRepository>().observeProgram("teltetro").test()
        assertTrue(AppLauncher.waitFor(8_000) { programs.valueCount() == 1 })
        assertTrue(joined())
        assertEquals("teltetro" to "De Ochtendshow", programs.values()[0].let { it.first to it.second.title })

        server.changeProgram("teltetro", "De Middagshow")
        assertTrue(AppLauncher.waitFor { programs.valueCount() == 2 })
        assertEquals("De Middagshow", programs.values()[1].second.title)

        // The server drops the socket: the app reconnects and joins again (backlog: the current program).
        server.socket.closeAll()
        assertTrue(AppLauncher.waitFor(15_000) { joined() && programs.valueCount() == 3 })
        assertEquals("De Middagshow", programs.values()[2].second.title)

        programs.dispose()
        assertTrue(AppLauncher.waitFor { !joined() })
    }
}
