/*
 * Holds a response to posting a message: a required id, send time and MessageType, plus optional
 * message text, media URL and thumbnail URL.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class PostMessageResponse(
    @Json(name = "id") val id: Long,
    @Json(name = "sent_at") val sentAt: Date,
    @Json(name = "type") val type: MessageType,
    @Json(name = "message") val message: String?,
    @Json(name = "media_url") val mediaUrl: String?,
    @Json(name = "thumb_url") val thumbUrl: String?)
