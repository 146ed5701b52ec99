/*
 * Moshi-generated JSON model of a favorited item: its id and when it was favorited.
 */
package nl.teltetro.data.favorites

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class FavoriteResponse(
    @Json(name = "id") val id: Long,
    @Json(name = "favoritedAt") val favoritedAt: Date
)
