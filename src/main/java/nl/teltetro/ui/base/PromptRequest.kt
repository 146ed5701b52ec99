/*
 * Holds a prompt's texts; title, placeholder and button are required, while default and keyboard
 * may be null or absent.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PromptRequest(
  @Json(name = "title") val title: String,
  @Json(name = "placeholder") val placeholder: String,
  @Json(name = "default") val default: String?,
  @Json(name = "button") val button: String,
  @Json(name = "keyboard") val keyboard: String?,
) {
}
