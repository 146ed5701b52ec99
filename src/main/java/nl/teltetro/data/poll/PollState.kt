/*
 * Lists the poll states, each mapped from the lowercase JSON string named in its Json annotation.
 */
package nl.teltetro.data.poll

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class PollState {
    @Json(name = "voting")
    VOTING,
    @Json(name = "results")
    RESULTS,
    @Json(name = "hidden")
    HIDDEN;
}
