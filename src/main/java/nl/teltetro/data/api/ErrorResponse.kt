/*
 * Top-level error body that holds the required errors object as an ErrorContentResponse.
 */
package nl.teltetro.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    @Json(name = "errors") val errors: ErrorContentResponse
)
