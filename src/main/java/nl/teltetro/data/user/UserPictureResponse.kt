package nl.teltetro.data.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The picture urls of a [UserResponse] user.
 */
@JsonClass(generateAdapter = true)
public data class UserPictureResponse(
  @Json(name = "url") val url: String?,
  @Json(name = "thumb_url") val thumbUrl: String?,
)
