package nl.teltetro.data.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a user profile.
 */
@JsonClass(generateAdapter = true)
public data class UserResponse(
  @Json(name = "first_name") val firstName: String,
  @Json(name = "last_name") val lastName: String,
  @Json(name = "user_picture") val userPicture: UserPictureResponse,
  @Json(name = "spotify_connected") val spotifyConnected: Boolean,
)
