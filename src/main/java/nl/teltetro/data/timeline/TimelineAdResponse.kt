/*
 * Holds an ad's url with an integer starting position and step; in JSON the position is named
 * starting_pos.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimelineAdResponse (
        @Json(name = "url") val url : String,
        @Json(name = "starting_pos") val startingPosition : Int,
        @Json(name = "step") val step : Int
    )
