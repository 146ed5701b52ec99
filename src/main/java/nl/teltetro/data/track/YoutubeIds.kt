/*
 * Holds an optional video id read from the JSON key default.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YoutubeIds(
        @Json(name = "default") val defaultId: String?
) {
    override fun toString(): String = "YoutubeIds(default=$defaultId)"
}
