package nl.teltetro.data.rating

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.track.Artist
import java.util.Date

/**
 * Moshi uses the generated RatedTracksResponseJsonAdapter for this class. A missing or null value
 * for any non-null property fails parsing. Bio, thumbnail and spotifyUrl may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class RatedTracksResponse(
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

    /**
     * The title of the rated track.
     */
    @Json(name = "title")
    val title: String,

    /**
     * The bio text (optional).
     */
    @Json(name = "bio")
    val bio: String?,

    /**
     * The URL of the track's thumbnail (optional).
     */
    @Json(name = "thumbnail")
    val thumbnail: String?,

    /**
     * The URL to the track on Spotify (optional).
     */
    @Json(name = "spotify_url")
    val spotifyUrl: String?,

    /**
     * Information about the track's artist.
     */
    @Json(name = "artist")
    val artist: Artist,
)
