/*
 * Holds thirteen nullable strings, each tied by its @Json annotation to a snake_case JSON key, and
 * LogoJsonAdapter converts it to and from JSON.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so a JSON object that leaves out any of these keys still produces a
 * Logo, with that property left null.
 */
@JsonClass(generateAdapter = true)
data class Logo(
        @Json(name = "active_android_url") val activeAndroidUrl: String?,
        @Json(name = "active_iphone_url") val activeIphoneUrl: String?,
        @Json(name = "inactive_android_url") val inactiveAndroidUrl: String?,
        @Json(name = "inactive_iphone_url") val inactiveIphoneUrl: String?,
        @Json(name = "app_card") val appCard: String?,
        @Json(name = "app_player_bg_phone") val appPlayerBgPhone: String?,
        @Json(name = "app_player_bg_tablet") val appPlayerBgTablet: String?,
        @Json(name = "app_player_icon") val appPlayerIcon: String?,
        @Json(name = "app_player_thumbnail") val appPlayerThumbnail: String?,
        @Json(name = "app_player_small") val appPlayerSmall: String?,
        @Json(name = "app_player_header") val appPlayerHeader: String?,
        @Json(name = "app_square") val appSquare: String?,
        @Json(name = "appletv_background") val appletvBackground: String?
)
