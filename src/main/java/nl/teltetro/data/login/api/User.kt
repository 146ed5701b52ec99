/*
 * Flattened user record with camelCase keys, which can be built straight from an AccountResponse
 * by lifting its picture URLs to top-level fields.
 */
package nl.teltetro.data.login.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Its JSON keys such as UID, refreshToken and photoURL differ from the snake_case keys of
 * AccountResponse.
 */
@JsonClass(generateAdapter = true)
data class User(
    @Json(name = "UID")
    val uid: String,
    @Json(name = "profile_id")
    val profileId: Int,
    @Json(name = "token")
    val token: String,
    @Json(name = "refreshToken")
    val refreshToken: String,
    @Json(name = "firstName")
    val firstName: String?,
    @Json(name = "lastName")
    val lastName: String?,
    @Json(name = "email")
    val email: String?,
    @Json(name = "photoURL")
    val photoUrl: String?,
    @Json(name = "thumbUrl")
    val thumbUrl: String?
) {
  /**
   * userPicture is non-null in AccountResponse, so reading its url and thumbUrl here never
   * dereferences a null picture.
   */
  constructor(account: AccountResponse) : this(
      uid = account.uid,
      profileId = account.profileId,
      token = account.token,
      refreshToken = account.refreshToken,
      firstName = account.firstName,
      lastName = account.lastName,
      email = account.email,
      photoUrl = account.userPicture.url,
      thumbUrl = account.userPicture.thumbUrl
  )
}
