/*
 * JSON payload carrying a requested height and whether to animate it.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeightRequest(@Json(name = "height") val height: Int, @Json(name = "animated") val animated: Boolean)
