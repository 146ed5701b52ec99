/*
 * Holds six optional strings, one per image variant key. Every field is nullable, so an object
 * with any subset of those keys, or none of them, is accepted.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderImages(
        @Json(name = "web") val web: String?,
        @Json(name = "dj_phone_thumb") val djPhoneThumb: String?,
        @Json(name = "site_tile") val siteTile: String?,
        @Json(name = "site_header") val siteHeader: String?,
        @Json(name = "app_player_header") val appPlayerHeader: String?,
        @Json(name = "promo_nederlandfm") val promoNederlandfm: String?
)
