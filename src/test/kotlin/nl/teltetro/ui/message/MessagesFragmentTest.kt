package nl.teltetro.ui.message

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.server.JsonObj
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The Messages tab, signed out (onboarding messages) and signed in (history, live, unread). */
class MessagesFragmentTest : AppTest() {

    private val server get() = AppLauncher.server

    @Suppress("UNCHECKED_CAST")
    private fun serverMessage(text: String) = synchronized(server.state.lock) {
        server.state.messages.map { it as JsonObj }.firstOrNull { it["message"] == text }?.toMap()
    }

    @Test
    fun signedOutUserSeesTheOnboardingMessages() {
        val activity = AppLauncher.reachMain()
        assertTrue(AppLauncher.tap(activity, "Messages"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "We lezen alles en reageren zo snel mogelijk.") })
        assertTrue(AppLauncher.shows(activity, "Hoi! Stuur ons hier een bericht, foto of spraakbericht."))
    }

    @Test
    fun signedInUserSeesHistoryPageByPageLiveRepliesAndTheUnreadBadge() {
        // More than one page (20): the two seed messages are the oldest.
        for (i in 1..24) { server.reply("uid-0001", "Antwoord $i"); Thread.sleep(2) }
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        assertTrue(AppLauncher.tap(activity, "Messages"))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "Antwoord 24") })

        // Seeing the newest message marks everything up to it read on the server.
        assertTrue(AppLauncher.waitFor { serverMessage("Antwoord 24")?.get("read") == true && serverMessage("Natuurlijk! Welk nummer?")?.get("read") == true })
        val badge = activity.findViewById<View>(R.id.messagesUnreadMessagesBubble)
        assertTrue(AppLauncher.waitFor { !badge.isShown })

        // A reply pushed live while the member reads older messages shows the unread badge; going
        // down to it marks it read (at the bottom, a new reply is read at once).
        val list = activity.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        val toBottom = activity.findViewById<View>(R.id.messagesScrollToBottomTab)
        assertTrue(AppLauncher.waitFor { list.adapter!!.itemCount >= 26 })
        assertTrue(AppLauncher.waitFor { list.scrollToPosition(15); toBottom.isShown })
        // The reply comes once the page before the oldest message, asked for as the list neared its end,
        // is in (its loading row gone): a page brings the unread count as of when it was asked for.
        val messages = list.adapter as MessageAdapter
        var asked = false
        assertTrue(AppLauncher.waitFor {
            (asked && messages.itemCount == messages.currentList!!.size).also { asked = server.requests.any { "upto=msg-0001" in it.path!! } }
        })
        server.reply("uid-0001", "Live antwoord")
        val counter = activity.findViewById<TextView>(R.id.messagesUnreadMessagesBubbleCounter)
        // The tap comes once the reply is in the list and the list rests (no loading row, no update
        // still to lay out), as a person sees it: the adapter's count alone includes a loading row.
        assertTrue(AppLauncher.waitFor {
            badge.isShown && counter.text.toString() == "1" && messages.currentList.orEmpty().any { it.message?.message == "Live antwoord" } &&
                messages.itemCount == messages.currentList!!.size && !list.hasPendingAdapterUpdates()
        })
        toBottom.performClick()
        val reached = AppLauncher.waitFor { AppLauncher.shows(activity, "Live antwoord") }
        assertTrue(AppLauncher.visibleTexts(activity.window.decorView).toString(), reached)
        assertTrue(AppLauncher.waitFor { serverMessage("Live antwoord")?.get("read") == true && !badge.isShown })

        // A reply sent while the app is in the background shows on return (the lifecycle calls Android makes).
        fun lifecycle(method: String, vararg args: ClassParameter<*>) = ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, activity, method, *args)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        lifecycle("performPause")
        lifecycle("performStop", ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "home"))
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(AppLauncher.waitFor(10_000) { server.socket.connections.none { c -> c.joins.values.any { it.second == "messages" } } })
        server.reply("uid-0001", "Antwoord in de achtergrond")
        lifecycle("performRestart", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        lifecycle("performResume", ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(AppLauncher.waitFor(15_000) { AppLauncher.shows(activity, "Antwoord in de achtergrond") })

        // The older page comes from the server into Room; scrolling up reaches the first message.
        assertTrue(AppLauncher.waitFor { list.adapter!!.itemCount >= 27 })
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "Mag ik een plaatje aanvragen?") })
        assertTrue(server.requests.any { it.path!!.startsWith("/2.7/messages?") && "upto=" in it.path!! })
    }
}
