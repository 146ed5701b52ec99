/*
 * Holds one page of timeline items with optional tags and pagination data; items and pagination
 * are non-nullable.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimelineResponse (
        @Json(name = "items") val items : List<TimelineItem>,
        @Json(name = "tags") val tags : List<Tag>?,
        @Json(name = "pagination") val pagination : Pagination
)
