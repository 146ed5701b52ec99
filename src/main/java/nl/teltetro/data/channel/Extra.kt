/*
 * Holds optional player and ad settings. Every property is nullable, so each JSON key may be
 * missing or null, including the nested ad manager object.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Extra(
    @Json(name = "pcode") val pcode: String?,
    @Json(name = "playerBrandingId") val playerBrandingId: String?,
    @Json(name = "linearAdSkipButtonStartTime") val linearAdSkipButtonStartTime: Int?,
    @Json(name = "adSetCode") val adSetCode: String?,
    @Json(name = "wmode") val wmode: String?,
    @Json(name = "google-ima-ads-manager") val googleImaAdsManager: GoogleImaAdsManager?
)
