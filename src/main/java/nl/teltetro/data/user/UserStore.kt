/*
 * Persists the current user's UserInfo as JSON in SharedPreferences and exposes it both as a
 * snapshot and as Rx streams. A single lazily created rx-preferences entry under key_user_info
 * holds an Optional with None as its default, and every read, write and observer goes through it.
 * Each write builds a full UserInfo and overwrites the whole entry. Methods that patch a record
 * read the current one first and do nothing when none is stored.
 */
package nl.teltetro.data.user

import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.functions.Function
import nl.teltetro.data.login.api.User
import org.json.JSONObject

class UserStore(storage: SharedPreferences, moshi: Moshi) {

  private val userInfoJsonAdapter: JsonAdapter<UserInfo> by lazy { moshi.adapter(UserInfo::class.java) }

  private val userInfoPreference: Preference<Optional<UserInfo>> by lazy {
    val adapter = object : Preference.Converter<Optional<UserInfo>> {
      override fun serialize(userInfo: Optional<UserInfo>): String {
        return userInfoJsonAdapter.toJson(userInfo.toNullable())
      }

      override fun deserialize(serialized: String): Optional<UserInfo> {
        // Stored user info without a profileId is read as absent
        return if (JSONObject(serialized).has("profileId")) userInfoJsonAdapter.fromJson(serialized).toOptional()
        else None
      }
    }
    RxSharedPreferences.create(storage).getObject("key_user_info", None, adapter)
  }

  /**
   * Null both when nothing is stored and when the stored JSON has no profileId.
   */
  val userInfo: UserInfo? get() = userInfoPreference.get().toNullable()

  fun clearUserInfo() {
    userInfoPreference.delete()
  }

  fun observeProfileId(): Observable<Optional<String>> {
    // Repeated values are suppressed, so saves that keep the same profile id, such as token updates, emit
    // nothing here.
    return observeUserInfo().map(ProfileIdMapper).distinctUntilChanged()
  }

  /**
   * distinctUntilChanged compares the decoded values, so rewriting an identical record emits
   * nothing.
   */
  fun observeUserInfo(): Observable<Optional<UserInfo>> = userInfoPreference.asObservable().distinctUntilChanged()

  /**
   * True only when a user is stored and its spotifyConnected is true.
   */
  fun isFlagged(): Boolean = userInfo?.spotifyConnected == true

  /**
   * Checks only that the key exists, not that it decodes, so this can be true while userInfo is
   * null for a record lacking profileId.
   */
  fun isSignedIn(): Boolean = userInfoPreference.isSet

  /**
   * Does nothing when no user is stored.
   */
  fun setFlag(flag: Boolean) {
    userInfo?.let { saveUserInfo(it.copy(spotifyConnected = flag)) }
  }

  internal fun saveUserInfo(userInfo: UserInfo?) {
    userInfoPreference.set(userInfo.toOptional())
  }

  internal fun saveUser(user: User) {
    // spotifyConnected is carried over from the previously stored user, or is false when none is
    // stored, so a new login keeps the earlier flag.
    saveUserInfo(UserInfo(uid = user.uid,
            profileId = user.profileId,
            token = user.token,
            refreshToken = user.refreshToken,
            firstName = user.firstName,
            lastName = user.lastName,
            photoUrl = user.photoUrl,
            thumbnailUrl = user.thumbUrl,
            spotifyConnected = userInfo?.spotifyConnected == true))
  }

  internal fun updateTokens(token: String, refreshToken: String) {
    userInfo?.let { user ->
      saveUserInfo(UserInfo(uid = user.uid,
              profileId = user.profileId,
              token = token,
              refreshToken = refreshToken,
              firstName = user.firstName,
              lastName = user.lastName,
              photoUrl = user.photoUrl,
              thumbnailUrl = user.thumbnailUrl,
              spotifyConnected = user.spotifyConnected))
    }
  }

  internal fun replaceUserInfo(userInfo: UserInfo) {
    saveUserInfo(userInfo)
  }

  private object ProfileIdMapper : Function<Optional<UserInfo>, Optional<String>> {
    override fun apply(it: Optional<UserInfo>): Optional<String> {
      // A Some maps to its profileId as text; None stays None.
      return when (it) {
        is Some -> it.value.profileId.toString().toOptional()
        else -> None
      }
    }
  }
}
