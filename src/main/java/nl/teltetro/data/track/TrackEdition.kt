package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A track's place in an edition of a list (e.g. a chart), read by TrackEditionJsonAdapter; all
 * three keys are required.
 */
@JsonClass(generateAdapter = true)
data class TrackEdition(
    @Json(name = "position") val position: Int,
    @Json(name = "edition") val edition: Edition,
    @Json(name = "list") val list: Item
)
