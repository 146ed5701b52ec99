/*
 * Keeps the signed-in user in step between the API, the persisted UserStore, the socket and the
 * analytics trackers. Network calls return Rx types whose success callbacks write results into
 * UserStore. Every later read of userInfo goes back to that store rather than to a cached copy. A
 * login through exchangePipToken saves a new User and re-registers the push token. refreshSession,
 * fetchUser and uploadAvatar then patch the stored record, which only takes effect once a user is
 * stored. signOut wipes cached app data on the io scheduler while logout clears the stored user,
 * so the two are separate calls.
 */
package nl.teltetro.data.user

import app.refresh.DataRefresher
import app.util.asImageRequestBody
import com.gojuno.koptional.Optional
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.login.api.User
import nl.teltetro.data.websocket.ResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager
import nl.teltetro.notifications.PushTokenManager
import okhttp3.MultipartBody
import java.io.File

class UserRepository(private val userStore: UserStore,
                              private val socket: SubscriptionManager,
                              private val api: ApiService,
                              private val userDataWiper: DataRefresher,
                              private val notificationRepository: Lazy<PushTokenManager>,
                              private val analyticsTracker: AnalyticsTracker,
                              private val adjustTracker: AdjustTracker) {

  val userInfo: UserInfo? get() = userStore.userInfo

  /**
   * Reads the token from the stored user at call time; when no user is stored the stream fails
   * with NotSignedInException and no socket authentication is attempted.
   */
  fun authenticateSocket(): Flowable<ResponseFrame> = userInfo?.let { SubscriptionManager.authenticate(it.token) }?.let(socket::authenticate)
          ?: Flowable.error(NotSignedInException)

  fun exchangePipToken(idToken: String): Completable {
    // The response is wrapped in User and stored through applyLogin before the Completable
    // completes; ignoreElement then drops the response itself.
    return api.exchangePipToken(idToken)
            .doOnSuccess { applyLogin(User(it)) }
            .ignoreElement()
  }

  fun isSignedIn(): Boolean = userStore.isSignedIn()

  fun observeProfileId(): Observable<Optional<String>> = userStore.observeProfileId()

  fun refreshSession(refreshToken: String): Completable {
    // Only the two tokens change; if no user is stored, updateTokens does nothing and the refresh
    // still completes without saving anything.
    return api.refreshSession(refreshToken)
            .doOnSuccess { userStore.updateTokens(it.token, it.refreshToken) }
            .ignoreElement()
  }

  fun fetchUser(): Completable {
    return api.getUser()
            .doOnSuccess { userUpdated(it) }
            .ignoreElement()
  }

  fun uploadAvatar(avatar: File): Completable {
    if (!userStore.isSignedIn()) return Completable.error(NotSignedInException)
    // Building the multipart body can throw synchronously; the catch turns that into an error
    // Completable, so callers receive it through the stream instead of as a thrown exception.
    return try {
      val imageRequest = avatar.asImageRequestBody()
      val userPicturePart = MultipartBody.Part.createFormData("profile[picture]", avatar.name, imageRequest)
      api.updateUser(userPicturePart)
              .doOnSuccess { userUpdated(it) }
              .ignoreElement()
    } catch (e: Throwable) {
      Completable.error(Exception("Failed to encode avatar byteArray to Base64 encoded string", e))
    }
  }

  fun signOut(): Completable {
    // fromRunnable defers refreshAll until subscription, so nothing is wiped unless the result is
    // subscribed to.
    return Completable.fromRunnable { wipeUserData() }
            .subscribeOn(Schedulers.io())
  }

  fun logout() {
    // Clears only the stored user and the analytics id. Cached data is left to signOut.
    userStore.clearUserInfo()
    analyticsTracker.setUserId(null)
  }

  private fun wipeUserData() {
    userDataWiper.refreshAll()
  }

  private fun applyLogin(user: User) {
    analyticsTracker.setUserId(user.uid)
    userStore.saveUser(user)
    // Runs after saveUser, so the new user is already stored; the Lazy is resolved on the first
    // login here.
    notificationRepository.value.reregisterPushToken()
    analyticsTracker.logEvent("login_success")
    adjustTracker.logEvent("login_success")
  }

  private fun userUpdated(response: UserResponse) {
    // Does nothing when no user is stored; otherwise uid, profileId and tokens are kept and names,
    // picture URLs and spotifyConnected come from the response.
    userInfo?.let { userInfo ->
      val newUserInfo = userInfo.copy(firstName = response.firstName,
              lastName = response.lastName,
              photoUrl = response.userPicture.url,
              thumbnailUrl = response.userPicture.thumbUrl,
              spotifyConnected = response.spotifyConnected)
      analyticsTracker.setUserId(userInfo.uid)
      userStore.replaceUserInfo(newUserInfo)
    }
  }
}
