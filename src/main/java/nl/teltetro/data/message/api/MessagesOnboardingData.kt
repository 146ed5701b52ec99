/*
 * Wraps the onboarding_messages JSON array; each element is read as one MessageOnboarding.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesOnboardingData(
  @Json(name = "onboarding_messages") val onboardingMessages: List<MessageOnboarding>
)
