/*
 * Holds the next and previous links of a page, and either link may be null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Pagination(
        @Json(name = "next")
        val next: String?,
        @Json(name = "previous")
        val previous: String?
)
