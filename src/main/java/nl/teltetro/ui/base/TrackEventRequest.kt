/*
 * JSON payload naming an event and its parameters; both fields are required.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackEventRequest(
    @Json(name = "eventName")
    val eventName: String,
    @Json(name = "params")
    val params: Map<String, Any>
)
