package nl.teltetro.data.websocket

import d.l.a.Json
import d.l.a.JsonClass
import nl.teltetro.data.message.api.MessageItemResponse

/**
 * JSON "data" maps to message; ids is inherited, not a constructor parameter.
 */
@JsonClass(generateAdapter = true)
data class MessageResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val message: MessageItemResponse
) : IdListFilter()
