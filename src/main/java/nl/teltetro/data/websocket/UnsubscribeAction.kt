package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * This class represents a request to leave one or more channels.
 */
@JsonClass(generateAdapter = true)
data class UnsubscribeAction(
    @Transient override val id: Int = -1,
    /**
     * The action to perform, which defaults to [WebSocketEventType.LEAVE].
     */
    @Json(name = "action") val action: WebSocketEventType = WebSocketEventType.LEAVE,
    /**
     * The list of channel to leave.
     */
    @Json(name = "ids") val ids: List<Int>
) : WebsocketAction()
