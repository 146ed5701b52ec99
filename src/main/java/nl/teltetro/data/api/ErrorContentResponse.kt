package nl.teltetro.data.api

import d.l.a.Json
import d.l.a.JsonClass

/**
 * Body of the errors field; content is required and non-null.
 */
@JsonClass(generateAdapter = true)
data class ErrorContentResponse(
    @Json(name = "content") val content: List<String>
)
