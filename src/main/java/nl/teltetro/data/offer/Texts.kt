/*
 * Holds five optional text fields read from JSON by Moshi. Each one stays null when it is missing
 * or null in the input.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Texts(
		@Json(name = "title") val title: String?,
		@Json(name = "body") val body: String?,
		@Json(name = "action") val action: String?,
		@Json(name = "footer") val footer: String?,
		@Json(name = "button") val button: String?
)
