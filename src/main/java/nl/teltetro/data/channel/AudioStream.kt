package nl.teltetro.data.channel

import d.l.a.Json
import d.l.a.JsonClass

/**
 * Only source is required. extra may be null or missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class AudioStream(
    @Json(name = "source") val source: String,
    @Json(name = "extra") val extra: String?
)
