/*
 * Token pair that Moshi reads from JSON; both fields are required and non-null.
 */
package nl.teltetro.data.login.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionResponse(
    @Json(name = "token")
    val token: String,
    @Json(name = "refresh_token")
    val refreshToken: String
)
