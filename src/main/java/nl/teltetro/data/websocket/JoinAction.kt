/*
 * Describes a request to join a subscription: an id, the nested SubscribeAction, a backlog count,
 * and an action string that defaults to "join" when omitted.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinAction(@Json(name = "id") override val id: Int,
                               @Json(name = "sub") val sub: SubscribeAction,
                               @Json(name = "backlog") val backlog: Int,
                               @Json(name = "action") val action: String = "join") : WebsocketAction()
