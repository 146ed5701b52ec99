/*
 * The message list together with the unread_messages_count value, both required in the JSON body.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageResponse(
  @Json(name = "messages") val messages: List<MessageItemResponse>,
  @Json(name = "unread_messages_count") val unreadMessagesCount: Int
)
