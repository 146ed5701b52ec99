/*
 * Holds one websocket frame whose "data" object is a TrackResponse, with the JSON key "entity"
 * read into the property named channel.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.track.TrackResponse

@JsonClass(generateAdapter = true)
data class TrackResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val channel: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val track: TrackResponse
) : IdListFilter()
