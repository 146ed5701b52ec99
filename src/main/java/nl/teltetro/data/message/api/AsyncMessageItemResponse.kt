/*
 * Wraps the single required uuid string read from a JSON object's uuid key.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AsyncMessageItemResponse(@Json(name = "uuid") val uuid: String)
