/*
 * Holds four nullable strings keyed high, low, video and live, and SourceJsonAdapter converts it
 * to and from JSON.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Source(
        @Json(name = "high") val high: String?,
        @Json(name = "low") val low: String?,
        @Json(name = "video") val video: String?,
        @Json(name = "live") val live: String?
)
