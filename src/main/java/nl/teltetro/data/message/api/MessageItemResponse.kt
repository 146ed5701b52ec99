/*
 * One message as read from JSON: id, sentAt and type must be present and non-null, while the text,
 * media and sender may be null.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MessageItemResponse(
  @Json(name = "uuid") val id: String,
  @Json(name = "sent_at") val sentAt: Date,
  @Json(name = "type") val type: MessageType,
  @Json(name = "message") val message: String?,
  @Json(name = "media") val media: MediaResponse?,
  @Json(name = "from") val from: MessageFromResponse?
)
