/*
 * One video stream entry with its required source URL and optional extra data.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "source") val source: String,
    @Json(name = "extra") val extra: Extra?
)
