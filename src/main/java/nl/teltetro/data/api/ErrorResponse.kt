package nl.teltetro.data.api

import d.l.a.Json
import d.l.a.JsonClass

/**
 * Expected shape is {"errors": {"content": [...]}}, and both levels are required.
 */
@JsonClass(generateAdapter = true)
data class ErrorResponse(
    @Json(name = "errors") val errors: ErrorContentResponse
)
