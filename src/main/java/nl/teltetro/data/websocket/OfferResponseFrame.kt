/*
 * Holds one decoded offer frame: station, entity, action, the offer item read from the data key, a
 * timestamp and backlog, with ids set through IdListFilter.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.offer.OfferItemResponse

@JsonClass(generateAdapter = true)
data class OfferResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val offer: OfferItemResponse,
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "backlog") val backlog: Int,
) : IdListFilter()
