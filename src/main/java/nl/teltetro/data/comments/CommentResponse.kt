/*
 * Describes one page of comments as decoded by Moshi, with the total comment count and the
 * pagination details.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.timeline.Pagination

@JsonClass(generateAdapter = true)
data class CommentResponse(
  @Json(name = "comments") val comments: List<CommentItemResponse>,
  @Json(name = "totalCount") val totalCount: Int,
  @Json(name = "pagination") val pagination: Pagination
)
