/*
 * One page of timeline items plus its pagination data, mapped from the JSON keys "items" and
 * "pagination".
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoritesTimelineResponse(
    @Json(name = "items") val items: List<TimelineItem>,
    @Json(name = "pagination") val pagination: Pagination
)
