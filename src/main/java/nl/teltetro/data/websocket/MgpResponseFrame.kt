/*
 * Declares the frame shape that carries an mgp object from the JSON key data, alongside the
 * station, entity and action strings, a Long timestamp and an Int backlog.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.mgp.MgpItemResponse

@JsonClass(generateAdapter = true)
data class MgpResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val mgp: MgpItemResponse,
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "backlog") val backlog: Int
) : IdListFilter()
