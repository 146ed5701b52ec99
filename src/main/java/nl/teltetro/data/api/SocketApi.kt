package nl.teltetro.data.api

import d.m.b.l_2
import f.a.f_2
import nl.teltetro.data.websocket.IdMatcher
import nl.teltetro.data.websocket.WebsocketAction

interface SocketApi {

    @d.m.b.t.a
    fun observeMessages(): f_2<IdMatcher>

    @d.m.b.t.a
    fun observeConnectionState(): f_2<l_2.a>

    /**
     * sendMessage and sendFrame take the same WebsocketAction type and return nothing.
     */
    @d.m.b.t.b_2
    fun sendMessage(message: WebsocketAction)

    @d.m.b.t.b_2
    fun sendFrame(frame: WebsocketAction)

}
