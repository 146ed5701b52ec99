/*
 * JSON payload naming the station whose audio should be played.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayAudioRequest(@Json(name = "stationId") val stationId: String)
