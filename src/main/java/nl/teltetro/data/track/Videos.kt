/*
 * Describes one video entry with a type, tag and id, each optional in JSON.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Videos(
        @Json(name = "type") val type: String?,
        @Json(name = "tag") val tag: String?,
        @Json(name = "id") val id: String?
)
