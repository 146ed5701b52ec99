/*
 * Immutable JSON model of one image asset; each field may be null or absent.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Asset(
    @Json(name = "url")
    val url: String?,
    @Json(name = "width")
    val width: Int?,
    @Json(name = "height")
    val height: Int?
)
