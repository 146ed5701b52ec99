/*
 * Holds an edition's numeric id and its name, and both are required in JSON.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Edition(
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String
)
