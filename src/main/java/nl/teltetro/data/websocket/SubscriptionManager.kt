/*
 * Keeps the socket's subscriptions alive across connections. Companion builders create
 * authenticate and join actions whose ids come from one shared counter. Actions are stored by id
 * in subscriptions, sent right away when the connected flag is set, and all re-sent each time
 * Scarlet reports State.Connected. join registers its response class with FrameAdapter, then
 * narrows the socket's frames to that class and its id. When the stream ends, the entry is
 * removed, an unsubscribe is sent if connected, and the id's parser mapping is queued for delayed
 * removal. authenticate only removes its entry locally.
 */
package nl.teltetro.data.websocket

import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.QExceptionsTracker
import nl.teltetro.data.api.SocketApi
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SubscriptionManager(private val socket: SocketApi, private val exceptionsTracker: ExceptionTracker) {
    private class IdGenerator {
        /**
         * Starts at 0; getAndIncrement hands out 0, 1, 2, … without repeats across threads until
         * the Int wraps.
         */
        private val counter = AtomicInteger()

        fun createAuthenticateAction(userToken: String) =
            AuthenticateAction(counter.getAndIncrement(), token = userToken)

        fun createJoinAction(action: SubscribeAction, backlog: Int) =
            JoinAction(counter.getAndIncrement(), action, backlog)
    }

    /**
     * The generator lives in the companion, so every SubscriptionManager draws ids from the same
     * counter and frame ids stay distinct between them.
     */
    companion object SubscribeActions {
        private val idGenerator by lazy { IdGenerator() }

        fun authenticate(userToken: String): AuthenticateAction =
            idGenerator.createAuthenticateAction(userToken)

        /**
         * backlog is passed to JoinAction unchanged; 1 is the value every fixed builder below
         * uses.
         */
        fun plays(channelId: String, backlog: Int = 1): JoinAction =
            idGenerator.createJoinAction(
                SubscribeAction(
                    station = channelId,
                    entity = ChannelType.PLAYS,
                    action = WebSocketEventType.PLAY
                ), backlog
            )

        fun deleteComments(): JoinAction =
            idGenerator.createJoinAction(
                SubscribeAction(
                    entity = ChannelType.COMMENT,
                    action = WebSocketEventType.DELETE
                ), 1
            )

        fun newComments(): JoinAction =
            idGenerator.createJoinAction(
                SubscribeAction(
                    entity = ChannelType.COMMENT,
                    action = WebSocketEventType.NEW
                ), 1
            )

        fun messages(backlog: Int = 1): JoinAction = idGenerator.createJoinAction(
            SubscribeAction(
                entity = ChannelType.MESSAGES,
                action = WebSocketEventType.MESSAGE,
                scope = "gigya"
            ),
            backlog = backlog
        )

        fun mgpChanges(channelId: String): JoinAction = idGenerator.createJoinAction(
            SubscribeAction(
                station = channelId,
                entity = ChannelType.MGP,
                action = WebSocketEventType.CHANGE
            ), 1
        )

        fun appButtonUpdates() = idGenerator.createJoinAction(
            SubscribeAction(
                entity = ChannelType.APP_BUTTON,
                action = WebSocketEventType.UPDATE
            ), 1
        )

        fun memberPollVotes() = idGenerator.createJoinAction(
            SubscribeAction(
                entity = ChannelType.MEMBER_POLL,
                action = WebSocketEventType.VOTE
            ), 1
        )

        fun programChanges(channelId: String): JoinAction = idGenerator.createJoinAction(
            SubscribeAction(
                station = channelId,
                entity = ChannelType.PROGRAM,
                action = WebSocketEventType.CHANGE
            ), 1
        )
    }

    /**
     * Keyed by action id, so adding an action with an existing id replaces it. All access is under
     * synchronized(subscriptions).
     */
    private val subscriptions: MutableMap<Int, WebsocketAction> = mutableMapOf()
    /**
     * Set to true only by the Connected state below. Failures, stream errors and every non-message
     * event other than OnConnectionOpened clear it.
     */
    private val connected = AtomicBoolean(false)

    init {
        // Message events are filtered out, so this observer only tracks connection status.
        socket.observeWebSocketEvent()
            .filter { it !is WebSocket.Event.OnMessageReceived }
            .subscribeBy<WebSocket.Event>(
                onNext = {
                    when (it) {
                        is WebSocket.Event.OnConnectionOpened<*> -> {
                            // Scarlet tells of the open before it counts the socket as connected
                            // and drops what is sent in between: the replay waits for that state.
                        }
                        is WebSocket.Event.OnConnectionFailed -> {
                            exceptionsTracker
                                .trackException(QExceptionsTracker.Exception.WebSocketConnectionFailed(it.throwable))
                            connected.set(false)
                        }
                        else -> {
                            timber.log.Timber.d("WebSocket inactive. Status: $it")
                            connected.set(false)
                        }
                    }
                },
                onError = {
                    exceptionsTracker.trackException(QExceptionsTracker.Exception.WebSocketObservingError(it))
                    connected.set(false)
                }
            )
        // Each Connected state re-sends every stored action, so joins and the authenticate action
        // are restored after a reconnect without callers doing anything.
        socket.observeState()
            .filter { it is State.Connected }
            .subscribeBy(
                onNext = {
                    connected.set(true)
                    synchronized(subscriptions) {
                        subscriptions.forEach { socket.sendFrame(it.value) }
                    }
                },
                onError = { exceptionsTracker.trackException(QExceptionsTracker.Exception.WebSocketObservingError(it)) }
            )
    }

    /**
     * Emits every incoming frame unfiltered. On cancel both hooks fire, but removal is just a map
     * remove, so the second call does nothing. With localOnly true, no unsubscribe is sent for the
     * authenticate action.
     */
    fun authenticate(subAction: AuthenticateAction): Flowable<ResponseFrame> =
        socket.observeFrames()
            // Sent once this stream takes the socket's frames, so the reply can't pass before it.
            .mergeWith(Completable.fromAction { addSubscription(subAction) })
            .doOnCancel { removeSubscription(subAction, true) }
            .doFinally { removeSubscription(subAction, true) }

    /**
     * Example: with subAction.id 5, a DataFrames batch holding a responseType frame for id 3 and
     * one for id 5 emits only the id 5 frame. Entries of other classes are dropped by ofType.
     */
    fun <T : ResponseFrame> join(subAction: JoinAction, responseType: Class<T>): Flowable<T> =
        socket.observeFrames()
            // Registration happens before the join is sent, so an immediate reply already
            // parses as responseType; both once this stream takes the socket's frames, so the
            // reply (the backlog) can't pass before it.
            .mergeWith(Completable.fromAction {
                FrameAdapter.register(subAction.id, responseType)
                addSubscription(subAction)
            })
            .ofType(DataFrames::class.java)
            .flatMap { Flowable.fromIterable(it.data).ofType(responseType) }
            .filter { it.containsId(subAction.id) }
            // doFinally also runs on cancel, so the leave goes out once. The parser mapping is not
            // dropped at once. It lingers about 10 seconds so late frames for this id still parse.
            .doFinally {
                // Sends the unsubscribe only while connected. When disconnected, the entry is just
                // dropped, so the next Connected replay leaves it out.
                removeSubscription(subAction, false)
                FrameAdapter.addPendingId(subAction.id)
            }

    /**
     * Sending inside the lock keeps this send from interleaving with the replay loop, which holds
     * the same lock. When not connected, the action waits in the map for the next Connected
     * replay.
     */
    private fun addSubscription(action: WebsocketAction) {
        synchronized(subscriptions) {
            subscriptions[action.id] = action
            if (connected.get()) socket.sendFrame(action)
        }
    }

    private fun removeSubscription(action: WebsocketAction, localOnly: Boolean) {
        // The unsubscribe goes out before the local entry is removed and outside the lock, so it
        // does not wait on a running replay.
        if (connected.get() && !localOnly) socket.sendMessage(UnsubscribeAction(ids = listOf(action.id)))
        synchronized(subscriptions) {
            subscriptions.remove(action.id)
        }
    }
}
