/*
 * Has the same shape as the removed-comment frame, but its "data" key holds a CommentItemResponse;
 * it also extends IdListFilter.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.comments.CommentItemResponse

@JsonClass(generateAdapter = true)
data class CommentResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val comment: CommentItemResponse
) : IdListFilter()
