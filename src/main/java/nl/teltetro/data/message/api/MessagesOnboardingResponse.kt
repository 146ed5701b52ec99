/*
 * Holds one onboarding response as read from JSON: a type string, published start and stop as
 * longs, a Color and the onboarding data, all required.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.channel.Color

@JsonClass(generateAdapter = true)
data class MessagesOnboardingResponse(
  @Json(name = "type") val type: String,
  @Json(name = "published_start") val publishedStart: Long,
  @Json(name = "published_stop") val publishedStop: Long,
  @Json(name = "color") val color: Color,
  @Json(name = "data") val data: MessagesOnboardingData
)
