/*
 * Moshi model of user account data: uid, profileId, token and refreshToken are required, while the
 * names, photo URLs and spotifyConnected may be null. HybridUserInfo takes its token from here.
 */
package nl.teltetro.data.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInfo(
        @Json(name = "uid") val uid: String,
        @Json(name = "profileId") val profileId: Int,
        @Json(name = "token") val token: String,
        @Json(name = "refreshToken") val refreshToken: String,
        @Json(name = "firstName") val firstName: String?,
        @Json(name = "lastName") val lastName: String?,
        @Json(name = "photoUrl") val photoUrl: String?,
        @Json(name = "thumbnailUrl") val thumbnailUrl: String?,
        @Json(name = "spotifyConnected") val spotifyConnected: Boolean?
)
