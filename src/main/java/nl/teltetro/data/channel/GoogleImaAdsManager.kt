/*
 * Holds three ad display flags and a request timeout. None of the four is nullable, so a JSON
 * object missing any of them fails to parse.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoogleImaAdsManager(
    @Json(name = "showInAdControlBar") val showInAdControlBar: Boolean,
    @Json(name = "showAdMarquee") val showAdMarquee: Boolean,
    @Json(name = "playWhenAdClick") val playWhenAdClick: Boolean,
    @Json(name = "adRequestTimeout") val adRequestTimeout: Int
)
