package nl.teltetro.data.mgp

import d.l.a.Json
import d.l.a.JsonClass

@JsonClass(generateAdapter = false)
enum class MgpPhase {
    @Json(name = "voting") VOTING,
    @Json(name = "results") RESULTS,
    @Json(name = "hidden") HIDDEN
}
