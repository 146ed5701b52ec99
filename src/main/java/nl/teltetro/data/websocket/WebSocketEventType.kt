/*
 * Websocket event kinds that Moshi reads and writes by the lowercase name in each @Json
 * annotation, so renaming a constant leaves the wire text unchanged.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class WebSocketEventType {
    @Json(name = "play")
    PLAY,

    @Json(name = "change")
    CHANGE,

    @Json(name = "update")
    UPDATE,

    @Json(name = "message")
    MESSAGE,

    @Json(name = "vote")
    VOTE,

    @Json(name = "new")
    NEW,

    @Json(name = "delete")
    DELETE,

    @Json(name = "leave")
    LEAVE
}
