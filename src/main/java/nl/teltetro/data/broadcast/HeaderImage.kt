/*
 * One image entry: src is required, and bg may be missing or null.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderImage(
        @Json(name = "src") val src: String,
        @Json(name = "bg") val bg: String?
)
