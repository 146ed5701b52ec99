/*
 * Carries one poll frame: the poll item taken from the data key alongside station, entity, action,
 * timestamp and backlog, extending IdListFilter like the offer frame.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.poll.PollItemResponse

@JsonClass(generateAdapter = true)
data class PollResponseFrame(
    @Json(name = "station") val station: String,
    @Json(name = "entity") val entity: String,
    @Json(name = "action") val action: String,
    @Json(name = "data") val poll: PollItemResponse,
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "backlog") val backlog: Int,
) : IdListFilter()
