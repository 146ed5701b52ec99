/*
 * Holds one page of tracks read from the required "played_tracks" array, together with its
 * required Pagination value.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.timeline.Pagination

@JsonClass(generateAdapter = true)
public data class TracksResponse(
    @Json(name = "played_tracks") public val items: List<TrackResponse>,
    @Json(name = "pagination") public val pagination: Pagination,
)
