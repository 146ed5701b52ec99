package app.audio

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.state.MessageItem
import app.chat.state.MessageItemState
import app.di.IdleState
import app.di.PlayingState
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A voice message from the studio plays to its end in the Messages tab. */
class VoiceMessagePlaybackTest : AppTest() {

    /** Lets the clock run (the player works on its own thread by it) until [condition] holds. */
    private fun play(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(5)
        }
        return condition()
    }

    @Test
    fun playsAVoiceMessageFromTheStudio() {
        val server = AppLauncher.server
        val voice = server.replyVoice("uid-0001")
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        assertTrue(AppLauncher.tap(activity, "Messages"))
        val list = activity.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        assertTrue(AppLauncher.waitFor { list.findViewById<View>(R.id.playButton)?.isShown == true })

        // The played item's states as the controller reports them (the list follows them).
        val states = mutableListOf<String>()
        val seen = GlobalContext.get().get<MessageItemState>().observe()
            .filter { it.mediaId == voice["uuid"] }
            .subscribe { item: MessageItem -> states += item.state.let { if (it is PlayingState) "playing ${it.duration}" else it.javaClass.simpleName } }

        list.findViewById<View>(R.id.playButton).performClick()
        // Robolectric's audio output takes the sound at once, so the second of sound ends quickly.
        assertTrue(play { states.lastOrNull() == IdleState.javaClass.simpleName })
        seen.dispose()
        assertTrue(states.toString(), states.first() == "playing 1000")
        assertTrue(server.requests.any { it.path == (voice["media"] as Map<*, *>)["media_url"].toString().substringAfter(server.url("/").toString().trimEnd('/')) })
    }
}
