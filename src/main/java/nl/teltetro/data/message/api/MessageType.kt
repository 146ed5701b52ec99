/*
 * Maps the JSON strings "membermessage" and "reply" to two constants; ONBOARDING and LOADING are
 * matched by their own constant names.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class MessageType {
  @Json(name = "membermessage") MEMBER_MESSAGE,
  @Json(name = "reply") REPLY,
  ONBOARDING,
  LOADING
}
