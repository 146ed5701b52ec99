/*
 * Describes one item by title, type, teaser and three integers; every field is non-null and none
 * has a default value.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Item(
        @Json(name = "title") val title: String,
        @Json(name = "type") val type: String,
        @Json(name = "duration") val duration: Int,
        @Json(name = "teaser") val teaser: String,
        @Json(name = "hour") val hour: Int,
        @Json(name = "hour_pos") val hourPos: Int
)
