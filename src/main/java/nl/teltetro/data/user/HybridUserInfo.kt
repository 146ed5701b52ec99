/*
 * JSON payload that combines a push token, the user's radioToken, a state string and the playing
 * station id; only the token is required.
 */
package nl.teltetro.data.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HybridUserInfo(
        @Json(name = "push_token") val pushToken: String?,

        @Json(name = "radioToken") val token: String,

        @Json(name = "state") val state: String?,

        @Json(name = "stationPlayingId") val stationPlayingId: String?
) {
    /**
     * Takes just the token from UserInfo and drops its other fields.
     */
    constructor(pushToken: String? = null, userInfo: UserInfo,
                state: String? = null, stationPlayingId: String? = null) :
            this(/* pushToken = */ pushToken,
                    /* token = */ userInfo.token,
                    /* state = */ state,
                    /* stationPlayingId = */ stationPlayingId)

}
