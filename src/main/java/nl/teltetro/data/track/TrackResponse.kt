/*
 * Models one played track as it arrives in JSON, with each property mapped to a snake_case key by
 * @Json. Only title, selectorCode, artist and subArtists are non-null, so only those four must be
 * present. The optional next property holds another TrackResponse, so tracks can nest inside one
 * another.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * This annotation lets Moshi look up TrackResponseJsonAdapter for this type, and that adapter
 * enforces the non-null rules when reading.
 */
@JsonClass(generateAdapter = true)
public data class TrackResponse(
    @Json(name = "played_at") public val playedAt: Date?,
    @Json(name = "slug") public val slug: String?,
    @Json(name = "title") public val title: String,
    @Json(name = "selector_code") public val selectorCode: String,
    @Json(name = "release_year") public val releaseYear: String?,
    @Json(name = "videoclip") public val videoclip: String?,
    @Json(name = "thumbnail") public val thumbnail: String?,
    @Json(name = "spotify_url") public val spotifyUrl: String?,
    @Json(name = "youtube_ids") public val youtubeIds: YoutubeIds?,
    @Json(name = "hooks") public val hooks: Hooks?,
    @Json(name = "artist") public val artist: Artist,
    @Json(name = "sub_artists") public val subArtists: List<SubArtist>,
    @Json(name = "current_editions") public val currentEditions: List<TrackEdition>?,
    @Json(name = "active_editions") public val activeEditions: List<TrackEdition>?,
    @Json(name = "next") public val next: TrackResponse?,
)
