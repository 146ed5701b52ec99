/*
 * Phases read from JSON, where the lowercase names voting, results and hidden map to constants.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class MgpPhase {
    @Json(name = "voting") VOTING,
    @Json(name = "results") RESULTS,
    @Json(name = "hidden") HIDDEN
}
