/*
 * Tests SubscriptionManager against a fake SocketApi: the test pushes socket events, states and
 * incoming frames by hand, and records what the manager sends, split into frames and messages. The
 * open and connected helpers stand in for Scarlet opening a socket. The tests check three things:
 * a frame goes out only after a Connected state, a join is sent again after each reopen, and
 * disposing a subscriber decides what is left or resent.
 */
package nl.teltetro.data.websocket

import android.app.Application
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket
import io.reactivex.Flowable
import io.reactivex.disposables.Disposables
import io.reactivex.processors.PublishProcessor
import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.QExceptionsTracker
import nl.teltetro.data.api.SocketApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionManagerTest {

    private val events = PublishProcessor.create<WebSocket.Event>()
    private val states = PublishProcessor.create<State>()
    private val frames = PublishProcessor.create<ResponseFrame>()
    /**
     * Frames and messages are kept apart so each test can tell a join or authentication (a frame)
     * from an unsubscribe (a message).
     */
    private val sentFrames = mutableListOf<WebsocketAction>()
    private val sentMessages = mutableListOf<WebsocketAction>()

    private val manager = SubscriptionManager(object : SocketApi {
        override fun observeFrames(): Flowable<ResponseFrame> = frames
        override fun observeWebSocketEvent(): Flowable<WebSocket.Event> = events
        override fun observeState(): Flowable<State> = states
        override fun sendMessage(message: WebsocketAction) { sentMessages += message }
        override fun sendFrame(frame: WebsocketAction) { sentFrames += frame }
    }, object : ExceptionTracker {
        override fun trackException(exception: QExceptionsTracker.Exception) {}
    })

    /** Scarlet's open: its event, then its Connected state (a session is Scarlet's own, made here by reflection). */
    private fun open() {
        events.onNext(WebSocket.Event.OnConnectionOpened(Any()))
        connected()
    }

    private fun connected() {
        // Session and State.Connected are each built from their single constructor. The proxied
        // WebSocket answers every call with null.
        val session = Class.forName("com.tinder.scarlet.Session").constructors.single().newInstance(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebSocket::class.java)) { _, _, _ -> null }, Disposables.empty())
        states.onNext(State.Connected::class.java.constructors.single().newInstance(session) as State)
    }

    @Test
    fun joinIsSentOnOpenResentOnReconnectAndLeftOnDispose() {
        val join = SubscriptionManager.plays("jazz")
        val subscriber = manager.join(join, IdListFilter::class.java).test()
        assertEquals(emptyList<WebsocketAction>(), sentFrames)

        // Scarlet drops what is sent before it counts the socket as connected.
        events.onNext(WebSocket.Event.OnConnectionOpened(Any()))
        assertEquals(emptyList<WebsocketAction>(), sentFrames)
        connected()
        events.onNext(WebSocket.Event.OnConnectionClosed(ShutdownReason.GRACEFUL))
        open()
        // One join goes out for the first Connected state and a second for the reopen after the
        // graceful close, so the list holds 2.
        assertEquals(listOf(join, join), sentFrames)

        val mine = IdListFilter(listOf(join.id))
        // Only the filter whose id list holds join.id reaches the subscriber. The filter with
        // join.id + 1000 and the EmptyIdFilter are dropped.
        frames.onNext(DataFrames(listOf(mine, IdListFilter(listOf(join.id + 1000)), EmptyIdFilter)))
        subscriber.assertValues(mine)

        subscriber.dispose()
        // Leaving goes out as a message, not a frame.
        assertEquals(listOf(UnsubscribeAction(ids = listOf(join.id))), sentMessages)
        open()
        // Once left, a reopen sends no join, so the frame count stays at 2.
        assertEquals(2, sentFrames.size)
    }

    @Test
    fun authenticationIsSentWhileConnectedAndDroppedLocally() {
        open()
        val auth = SubscriptionManager.authenticate("tok")
        val subscriber = manager.authenticate(auth).test()
        // The socket is already connected, so authentication is sent at once.
        assertEquals(listOf<WebsocketAction>(auth), sentFrames)

        subscriber.dispose()
        open()
        // Dropping the authentication sends nothing, and a reopen does not send it again.
        assertEquals(emptyList<WebsocketAction>(), sentMessages)
        assertEquals(1, sentFrames.size)
    }
}
