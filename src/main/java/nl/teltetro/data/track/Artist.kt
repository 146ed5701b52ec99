/*
 * Holds an artist record parsed from JSON, with each snake_case key mapped onto a property. Only
 * id and name are required, and the rest may be missing or null. Moshi parses it through
 * ArtistJsonAdapter.
 */
package nl.teltetro.data.track

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Artist(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "original_name") val originalName: String?,
    @Json(name = "slug") val slug: String?,
    @Json(name = "bio") val bio: String?,
    @Json(name = "facebook_url") val facebookUrl: String?,
    @Json(name = "twitter_url") val twitterUrl: String?,
    @Json(name = "instagram_url") val instagramUrl: String?,
    @Json(name = "instagram_id") val instagramId: String?,
    @Json(name = "website") val website: String?,
    @Json(name = "photo") val photo: String?,
    @Json(name = "country") val country: Country?
)
