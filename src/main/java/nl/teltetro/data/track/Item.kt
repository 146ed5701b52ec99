package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The list an edition belongs to, as embedded in a track; only its name is used.
 */
@JsonClass(generateAdapter = true)
data class Item(
    @Json(name = "name") val name: String
)
