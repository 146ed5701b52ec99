/*
 * Holds the required list of strings read from a JSON error's content key.
 */
package nl.teltetro.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorContentResponse(
    @Json(name = "content") val content: List<String>
)
