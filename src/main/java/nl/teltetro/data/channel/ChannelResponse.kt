/*
 * Wraps a ChannelData payload with a type string, a color and the Long values published_start and
 * published_stop, all of them required when read from JSON.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelResponse(
    @Json(name = "type") val type: String,
    @Json(name = "published_start") val publishedStart: Long,
    @Json(name = "published_stop") val publishedStop: Long,
    @Json(name = "color") val color: Color,
    @Json(name = "data") val data: ChannelData
)
