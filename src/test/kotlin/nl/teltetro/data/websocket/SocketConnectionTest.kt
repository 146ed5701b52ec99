package nl.teltetro.data.websocket

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.android.schedulers.AndroidSchedulers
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
 * receives the next program, and joins again when the app comes back to the foreground.
 */
class SocketConnectionTest : AppTest() {

    @Test
    fun programChangesArriveAndTheJoinSurvivesTheBackground() {
        AppLauncher.reachMain()
        val server = AppLauncher.server
        val key = Triple("teltetro", "program", "change")
        fun joined() = server.socket.connections.any { key in it.joins.values }

        val programs = GlobalContext.get().get<ChannelRepository>().observeProgram("teltetro")
            .observeOn(AndroidSchedulers.mainThread()).test() // values land while the test idles the main looper
        fun titles() = programs.values().map { it.second.title }
        // A join sent while the socket opens may go out twice (each brings the backlog once).
        assertTrue(AppLauncher.waitFor(20_000) { titles().isNotEmpty() })
        assertTrue(joined())
        assertEquals("teltetro" to "De Ochtendshow", programs.values()[0].let { it.first to it.second.title })

        server.changeProgram("teltetro", "De Middagshow")
        assertTrue(AppLauncher.waitFor { titles().last() == "De Middagshow" })

        // The app goes to the background (its socket closes) and comes back: it connects and joins
        // again, and the join's backlog brings the current program.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(AppLauncher.waitFor(10_000) { !joined() })
        val before = programs.valueCount()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(AppLauncher.waitFor(15_000) { joined() && programs.valueCount() > before })
        assertEquals("De Middagshow", titles().last())
        programs.dispose()
    }
}
