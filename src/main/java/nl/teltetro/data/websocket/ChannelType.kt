package nl.teltetro.data.websocket

import d.l.a.Json
import d.l.a.JsonClass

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
