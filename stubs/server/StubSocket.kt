// The websocket part of the stand-in for the app's backend (for the start command and tests):
// speaks the app's socket protocol. The client sends JSON arrays of
// actions (join / authenticate / leave); the server answers `h` after authenticate, sends the
// latest event of a subscription on join (backlog 1), and pushes `a[...]` frames when the state
// changes. Each pushed envelope is {action, ids:[joinIds], data:"<payload JSON>", key}.
package nl.teltetro.stub.server

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArrayList

class StubSocket(private val state: StubState) {

    /** One open socket: its joins (join id -> station/entity/action) and the member it authenticated as. */
    inner class Connection : WebSocketListener() {
        @Volatile var socket: WebSocket? = null
        val joins: MutableMap<Long, Triple<String, String, String>> = java.util.concurrent.ConcurrentHashMap()
        @Volatile var uid: String? = null
        val received: MutableList<String> = CopyOnWriteArrayList()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
            connections += this
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received += text
            val actions = try { Json.parse(text) } catch (e: Exception) { return }
            val list = if (actions is List<*>) actions else listOf(actions)
            list.forEach { element ->
                // SockJS clients send each action as a JSON string; this app sends objects.
                val action = (if (element is String) Json.parse(element) else element).obj()
                // An action the stand-in can't read is reported and dropped; the socket stays open.
                try { handle(webSocket, action) } catch (e: Exception) { System.err.println("stand-in socket: can't handle $action: $e") }
            }
        }

        private fun handle(webSocket: WebSocket, action: JsonObj) {
            when (action["action"]) {
                "join" -> {
                    val id = action["id"].long() ?: return
                    val sub = action["sub"].obj()
                    val key = Triple(sub["station"] as? String ?: "", sub["entity"] as? String ?: "", sub["action"] as? String ?: "")
                    joins[id] = key
                    val backlog = action["backlog"].long() ?: 0
                    if (backlog > 0) {
                        latest(key)?.let { (payload, owner) -> if (allowed(key, owner)) send(webSocket, key, listOf(id), payload) }
                    }
                }
                "authenticate" -> {
                    uid = synchronized(state.lock) { state.sessions[action["token"] as? String]?.get("uid") as? String }
                    webSocket.send("h")
                }
                "leave" -> action["ids"].list().forEach { joins.remove(it.long()) }
            }
        }

        /** Member-scoped streams (messages) go only to the socket authenticated as that member. */
        fun allowed(key: Triple<String, String, String>, owner: String? = null): Boolean =
            key.second != "messages" || (uid != null && (owner == null || owner == uid))

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            connections -= this
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { connections -= this }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { connections -= this }
    }

    val connections: MutableList<Connection> = CopyOnWriteArrayList()

    /** The last payload pushed per subscription key (station, entity, action), with its owner. */
    private val events: MutableMap<Triple<String, String, String>, Pair<JsonObj, String?>> = java.util.concurrent.ConcurrentHashMap()

    /** Seeds the backlog of each subscription from the state (current track, program, MGP, poll, offer). */
    fun seedBacklog() {
        synchronized(state.lock) {
            state.channelIds().forEach { channelId ->
                state.tracks[channelId]?.lastOrNull()?.let { record(channelId, "plays", "play", trackPayload(channelId, it.obj())) }
                (state.programs[channelId] as? JsonObj)?.let { record(channelId, "program", "change", Json.copy(it).obj()) }
                state.mgpView(channelId)?.let { mgp -> state.mgpStations(channelId).forEach { record(it, "mgp", "change", mgp) } }
            }
            state.polls.lastOrNull()?.let { record(state.station, "member_poll", "vote", state.pollView(it.obj())) }
            state.offers.lastOrNull()?.let { record(state.station, "app_button", "update", Json.copy(it).obj()) }
        }
    }

    /** The current track with the upcoming one as `next`, as the plays stream carries it. */
    fun trackPayload(channelId: String, track: JsonObj): JsonObj {
        val copy = Json.copy(track).obj()
        (state.upcoming[channelId] as? JsonObj)?.let { copy["next"] = Json.copy(it) }
        return copy
    }

    private fun latest(key: Triple<String, String, String>): Pair<JsonObj, String?>? = events[key]

    private fun record(station: String, entity: String, action: String, data: JsonObj, owner: String? = null) {
        events[Triple(station, entity, action)] = frame(station, entity, action, data) to owner
    }

    private fun frame(station: String, entity: String, action: String, data: JsonObj): JsonObj = mutableMapOf(
        "station" to station, "entity" to entity, "action" to action, "data" to data,
        "timestamp" to System.currentTimeMillis(), "backlog" to 0L,
    )

    /** Records the event and sends it to every join on every socket that matches it. */
    fun push(station: String, entity: String, action: String, data: JsonObj, owner: String? = null) {
        val key = Triple(station, entity, action)
        val payload = frame(station, entity, action, data)
        events[key] = payload to owner
        connections.forEach { connection ->
            val ids = connection.joins.filterValues { it == key }.keys.sorted()
            val socket = connection.socket
            if (ids.isNotEmpty() && socket != null && connection.allowed(key, owner)) send(socket, key, ids, payload)
        }
    }

    private fun send(socket: WebSocket, key: Triple<String, String, String>, ids: List<Long>, payload: JsonObj) {
        val envelope = mutableMapOf(
            "action" to key.third, "ids" to ids, "data" to Json.write(payload),
            "key" to "${key.first}:${key.second}:${key.third}:${payload["timestamp"]}",
        )
        socket.send("a" + Json.write(listOf(Json.write(envelope))))
    }

    fun closeAll() {
        connections.forEach { it.socket?.close(1001, "server stopped") }
        connections.clear()
    }
}
