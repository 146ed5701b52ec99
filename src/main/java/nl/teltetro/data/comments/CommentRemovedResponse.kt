/*
 * Payload naming a removed comment's id and its content, read from the snake_case content_id key.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentRemovedResponse(
    @Json(name = "content_id")
    val contentId: Int,
    @Json(name = "id")
    val id: Long
)
