/*
 * Describes a subscription request; station defaults to "teltetro_nl", and scope defaults to null,
 * which Moshi leaves out of output unless the writer serializes nulls.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscribeAction(
    @Json(name = "station") val station: String = "teltetro_nl",
    @Json(name = "entity") val entity: ChannelType,
    @Json(name = "action") val action: WebSocketEventType,
    @Json(name = "scope") val scope: String? = null
)
