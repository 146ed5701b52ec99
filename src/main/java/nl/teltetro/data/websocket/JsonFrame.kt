/*
 * Holds a response frame with an action name, a list of integer ids, a data string and a key, each
 * mapped to the JSON key of the same name.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonFrame(@Json(name = "action") val action: String,
                              @Json(name = "ids") val ids: List<Int>,
                              @Json(name = "data") val data: String,
                              @Json(name = "key") val key: String) : ResponseFrame()
