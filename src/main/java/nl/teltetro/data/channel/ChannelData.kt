/*
 * Models one channel read from JSON. id, name and logo are required, the other five fields may be
 * absent or null, and backgroundImage has no fixed type.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelData(
    @Json(name = "id") val id: String,
    @Json(name = "background_image") val backgroundImage: Any?,
    @Json(name = "name") val name: String,
    @Json(name = "api_url") val apiUrl: String?,
    @Json(name = "station_id") val stationId: String?,
    @Json(name = "account_required") val accountRequired: Boolean?,
    @Json(name = "logo") val logo: Logo,
    @Json(name = "streams") val streams: Streams?
)
