/*
 * Holds one poll answer in which every field may be missing, along with values derived from it for
 * display.
 */
package nl.teltetro.data.poll

import app.di.ImageUrls
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollAnswer(
        @Json(name = "id") val id: Long?,
        @Json(name = "body") val body: String?,
        @Json(name = "description") val description: String?,
        @Json(name = "image_url") val imageUrl: String?,
        @Json(name = "percentage") val percentage: Double?,
        @Json(name = "in_percents") val inPercents: String?
) {

    val resolvedImageUrl: String?
        get() = ImageUrls.instance.imageUrl480(imageUrl)

    /**
     * Uses the server's text when present, else multiplies percentage by 100, e.g. 0.25 gives
     * "25.0%"; null if both are absent.
     */
    val inPercentsText: String?
        get() = inPercents ?: percentage?.let { "${it * 100}%" }

    val scaledPercentage: Double?
        get() {
            return percentage?.let { it * 100 }
        }

}
