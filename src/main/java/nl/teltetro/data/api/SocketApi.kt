/*
 * Declares a Scarlet WebSocket interface in which Receive methods expose incoming frames,
 * connection events and connection state as Flowable streams, and Send methods hand actions to the
 * socket.
 */
package nl.teltetro.data.api

import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable
import nl.teltetro.data.websocket.ResponseFrame
import nl.teltetro.data.websocket.WebsocketAction

interface SocketApi {

    @Receive
    fun observeFrames(): Flowable<ResponseFrame>

    @Receive
    fun observeWebSocketEvent(): Flowable<WebSocket.Event>

    @Receive
    fun observeState(): Flowable<State>

    @Send
    fun sendMessage(message: WebsocketAction)

    @Send
    fun sendFrame(frame: WebsocketAction)

}
