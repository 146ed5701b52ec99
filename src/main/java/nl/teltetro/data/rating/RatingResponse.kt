package nl.teltetro.data.rating

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * All three fields are required. The generated adapter throws if any is missing or null.
 */
@JsonClass(generateAdapter = true)
data class RatingResponse(
    /**
     * Selector code of the rated track.
     */
    @Json(name = "selector_code")
    val selectorCode: String,

    /**
     * The rating given to the track.
     */
    @Json(name = "rating")
    val rating: Rating,

    /**
     * The timestamp when the track was rated.
     */
    @Json(name = "rated_at")
    val ratedAt: Date,
)
