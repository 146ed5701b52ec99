/*
 * Carries an optional name and image string, read from JSON keys of the same names.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageFromResponse constructor(
    @Json(name = "name") val name: String?,
    @Json(name = "image") val image: String?
)
