package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The entity that belongs to the subscription.
 * This is to receive specific data from the server.
 */
@JsonClass(generateAdapter = false)
enum class ChannelType {
    @Json(name = "plays") PLAYS,
    @Json(name = "program") PROGRAM,
    @Json(name = "mgp") MGP,
    @Json(name = "messages") MESSAGES,
    @Json(name = "comment") COMMENT,
    @Json(name = "app_button") APP_BUTTON,
    @Json(name = "member_poll") MEMBER_POLL
}
