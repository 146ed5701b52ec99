/*
 * Declares the frame shape that carries a message: station, entity and action strings, plus a
 * message object read from the JSON key data.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.message.api.MessageItemResponse

@JsonClass(generateAdapter = true)
data class MessageResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val message: MessageItemResponse
) : IdListFilter()
