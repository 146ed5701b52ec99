/*
 * One onboarding message: its text content and its sender, both required when read from JSON.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageOnboarding(
  @Json(name = "content") val content: String,
  @Json(name = "from") val from: MessageFromResponse
)
