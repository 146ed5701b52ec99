package nl.teltetro.data.api

import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket as l_2
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import io.reactivex.Flowable as f_2
import nl.teltetro.data.websocket.ResponseFrame
import nl.teltetro.data.websocket.WebsocketAction

interface SocketApi {

    @Receive
    fun observeFrames(): f_2<ResponseFrame>

    @Receive
    fun observeWebSocketEvent(): f_2<l_2.Event>

    @Receive
    fun observeState(): f_2<State>

    /**
     * sendMessage and sendFrame take the same WebsocketAction type and return nothing.
     */
    @Send
    fun sendMessage(message: WebsocketAction)

    @Send
    fun sendFrame(frame: WebsocketAction)

}
