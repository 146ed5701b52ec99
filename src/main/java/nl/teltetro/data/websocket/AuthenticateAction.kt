/*
 * Describes an authenticate action, a WebsocketAction whose id and token must be given while
 * action, station and method have defaults.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthenticateAction(
    override val id: Int,
    @Json(name = "action") val action: String = "authenticate",
    @Json(name = "station") val station: String = "teltetro_nl",
    @Json(name = "method") val method: String = "gigya",
    @Json(name = "token") val token: String
) : WebsocketAction()
