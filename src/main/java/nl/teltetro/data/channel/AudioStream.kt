/*
 * Holds a required stream source and an optional extra string.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioStream(
    @Json(name = "source") val source: String,
    @Json(name = "extra") val extra: String?
)
