package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The page's alert(json) request; Moshi uses AlertRequestJsonAdapter for it. Both fields are
 * required.
 */
@JsonClass(generateAdapter = true)
data class AlertRequest(@Json(name = "title") val title: String, @Json(name = "button") val button: String)
