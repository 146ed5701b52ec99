/*
 * Describes a frame reporting a removed comment: station, entity and action strings plus the
 * comment read from the "data" key, extending IdListFilter.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.comments.CommentRemovedResponse

@JsonClass(generateAdapter = true)
data class CommentRemovedResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val comment: CommentRemovedResponse
) : IdListFilter() {
}
