package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The audio hook (short fragment) of a track. Every field is nullable and unknown keys are skipped.
 */
@JsonClass(generateAdapter = true)
data class Hooks(
    @Json(name = "default") val defaultUrl: String?
)
