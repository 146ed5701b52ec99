/*
 * Holds one presenter's profile as decoded from JSON. Properties typed with ? may be absent or
 * null in the input, and the rest are required.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Presenter(
        @Json(name = "type") val type: String,
        @Json(name = "id") val id: Long,
        @Json(name = "name") val name: String,
        @Json(name = "slug") val slug: String,
        @Json(name = "twitter_name") val twitterName: String,
        @Json(name = "twitter_id") val twitterId: Long?,
        @Json(name = "instagram_id") val instagramId: Long?,
        @Json(name = "instagram_username") val instagramUsername: String?,
        @Json(name = "facebook_url") val facebookUrl: String?,
        @Json(name = "email") val email: String,
        @Json(name = "description") val description: String,
        @Json(name = "theme") val theme: String?,
        @Json(name = "dj_images") val djImages: HeaderImages,
)
