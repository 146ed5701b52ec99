/*
 * A song from JSON, keyed by snake_case names, with derived properties computed on each access
 * rather than stored.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.di.ImageUrls

@JsonClass(generateAdapter = true)
data class Song(
    @Json(name = "id") val id: Long,
    @Json(name = "title") val title: String,
    @Json(name = "artist") val artist: String,
    @Json(name = "image_hash") val imageHash: String?,
    @Json(name = "score") val score: Score
) {
    val imageUrl get() = ImageUrls.instance.imageUrl480(imageHash)
    /**
     * Derived from score.percentage on every read, so it follows whatever Score currently holds.
     */
    val scoreValue get() = score.percentage.toInt()
}
