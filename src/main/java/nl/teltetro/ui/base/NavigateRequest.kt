/*
 * JSON payload naming a URL and whether to open it in-app.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavigateRequest(@Json(name = "url") val url: String, @Json(name = "inApp") val inApp: Boolean)
