/*
 * Builds the data behind a "My Q" screen by turning reactive streams from the user, rating,
 * favorites and push-token sources into LiveData the view observes. At construction, the init
 * block subscribes to the user info, favorite-track and favorite-item streams and reads the
 * notification flags once. Every subscription goes into one CompositeDisposable, which onCleared
 * empties. The notification toggles update their LiveData immediately, then persist the value in
 * the background and drop any failure. Two small value classes with hand-written equality let
 * distinctUntilChanged skip repeated emissions.
 */
package nl.teltetro.ui.myq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import com.gojuno.koptional.Optional
import io.reactivex.BackpressureStrategy.LATEST
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.rating.model.RatedTrackStorageModel
import nl.teltetro.data.spotify.SpotifyConnector
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserRepository
import nl.teltetro.data.user.UserStore
import nl.teltetro.notifications.NotificationType
import nl.teltetro.notifications.PushTokenManager

class MyQViewModel(
    private val userStore: UserStore,
    private val userRepository: UserRepository,
    private val ratingRepository: RatingRepository,
    private val favoritesRepository: FavoritesRepository,
    private val spotifyRepository: SpotifyConnector,
    private val notificationRepository: PushTokenManager,
    private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Holds every subscription made here, including fire-and-forget writes, so onCleared can
     * dispose them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    private val userInfoLiveData: MutableLiveData<UserInfo> = MutableLiveData()
    private val favoriteTracksLiveData: MutableLiveData<Resource<MyQFavoriteTracksData>> = MutableLiveData()
    private val favoriteItemsLiveData: MutableLiveData<Resource<MyQFavoriteItemsData>> = MutableLiveData()
    private val callToActionEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val messagesEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val commentsEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Runs after the property initializers above it, because Kotlin runs initializers and init
     * blocks in declaration order, so every LiveData already exists when these calls write to it.
     */
    init {
        observeUserInfo()
        loadFavoriteTracks()
        loadFavoriteItems()
        syncNotificationStates()
    }

    //region Observers

    private fun observeUserInfo() {
        disposables.add(
                userStore.observeUserInfo()
                .subscribe {
                    // Maps an absent Optional to null, so signing out publishes a null user rather
                    // than leaving the last one in place.
                    userInfoLiveData.value = it.toNullable()
                }
        )
    }

    private fun loadFavoriteItems() {
        // On the first call from init there is no previous value, so this posts loading with null
        // data. Later calls keep the last data visible while loading.
        val currentResource = favoriteItemsLiveData.getValue()
        favoriteItemsLiveData.value = Resource.loading(currentResource?.data)

        // combineLatest emits nothing until both the user stream and the count have each emitted
        // once. After that, each new value from either source produces a fresh
        // MyQFavoriteItemsData.
        disposables.add(
                Flowable.combineLatest(
                userStore.observeUserInfo()
                    .subscribeOn(Schedulers.io())
                    .toFlowable(LATEST),
                favoritesRepository.getFavoriteCount()
                    .subscribeOn(Schedulers.io()),
                FavoriteItemsCombiner
            )
                .subscribeOn(Schedulers.io())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data ->
                        favoriteItemsLiveData.value = Resource.success(data)
                    },
                    { t ->
                        favoriteItemsLiveData.value = Resource.errorWithData(t, favoriteItemsLiveData.getValue()?.data)
                    }
                )
        )
    }

    /**
     * Follows the same pattern as loadFavoriteItems, but waits for three sources: user info, like
     * count and recent likes.
     */
    private fun loadFavoriteTracks() {
        val currentResource = favoriteTracksLiveData.value
        favoriteTracksLiveData.value = Resource.loading(currentResource?.data)

        disposables.add(
                Flowable.combineLatest(
                userStore.observeUserInfo()
                    .subscribeOn(Schedulers.io())
                    .toFlowable(LATEST),
                ratingRepository.observeLikeCount()
                    .subscribeOn(Schedulers.io()),
                ratingRepository.observeRecentLikes()
                    .subscribeOn(Schedulers.io()),
                FavoriteTracksCombiner
            )
                .subscribeOn(Schedulers.io())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data ->
                        favoriteTracksLiveData.value = Resource.success(data)
                    },
                    { t ->
                        favoriteTracksLiveData.value = Resource.errorWithData(t, favoriteTracksLiveData.getValue()?.data)
                    }
                )
        )
    }

    /**
     * Reads the three flags synchronously from the repository. It is public so the view can
     * re-read them, for example to replace a toggle value whose save failed silently.
     */
    fun syncNotificationStates() {
        callToActionEnabledLiveData.setValue(notificationRepository.isCallToActionEnabled)
        messagesEnabledLiveData.setValue(notificationRepository.isMessagesEnabled)
        commentsEnabledLiveData.setValue(notificationRepository.isCommentsEnabled)
    }

    //endregion

    //region Public API

    /**
     *  Refreshes the user information when a user is signed in.
     */
    fun refreshUser() {
        // When no one is signed in, nothing is fetched. Any fetch failure is swallowed by
        // onErrorComplete, so no error reaches the view.
        if (userRepository.isSignedIn()) {
            disposables.add(
                userRepository.fetchUser()
                    .onErrorComplete()
                    .subscribe()
            )
        }
    }

    fun updateCallToActionNotification(state: Boolean) {
        // Compares against the repository rather than the LiveData, so a repeated value logs no
        // analytics event and triggers no write.
        if (state != notificationRepository.isCallToActionEnabled) {
            analyticsTracker.logNotificationSetting(state, NotificationType.CALL_TO_ACTION)

            // Updates the LiveData before the save completes. If the save fails, the LiveData
            // keeps the new state until syncNotificationStates reads the repository again.
            callToActionEnabledLiveData.setValue(state)

            disposables.add(
                notificationRepository.setCallToActionEnabled(state)
                    .onErrorComplete()
                    .subscribe()
            )
        }
    }

    /**
     * Works like updateCallToActionNotification, but for the messages flag.
     */
    fun updateMessagesNotification(state: Boolean) {
        if (state != notificationRepository.isMessagesEnabled) {
            analyticsTracker.logNotificationSetting(state, NotificationType.MESSAGES)

            messagesEnabledLiveData.setValue(state)

            disposables.add(
                notificationRepository.setMessagesEnabled(state)
                    .onErrorComplete()
                    .subscribe()
            )
        }
    }

    /**
     * Works like updateCallToActionNotification, but for the comments flag.
     */
    fun updateCommentsNotification(state: Boolean) {
        if (state != notificationRepository.isCommentsEnabled) {
            analyticsTracker.logNotificationSetting(state, NotificationType.COMMENTS)

            commentsEnabledLiveData.setValue(state)

            disposables.add(
                notificationRepository.setCommentsEnabled(state)
                    .onErrorComplete()
                    .subscribe()
            )
        }
    }

    fun getUserInfo(): LiveData<UserInfo> {
        return userInfoLiveData
    }

    fun getFavoriteTracks(): LiveData<Resource<MyQFavoriteTracksData>> {
        return favoriteTracksLiveData
    }

    fun getFavoriteItems(): LiveData<Resource<MyQFavoriteItemsData>> {
        return favoriteItemsLiveData
    }

    fun getCallToActionEnabled(): MutableLiveData<Boolean> {
        return callToActionEnabledLiveData
    }

    fun getMessagesEnabled(): MutableLiveData<Boolean> {
        return messagesEnabledLiveData
    }

    fun getCommentsEnabled(): MutableLiveData<Boolean> {
        return commentsEnabledLiveData
    }

    //endregion

    override fun onCleared() {
        super.onCleared()
        // Disposes every stream and pending save, so no callback writes to LiveData after the
        // ViewModel is gone.
        disposables.clear()
    }

    //region Private

    internal object FavoriteTracksCombiner : Function3<Optional<UserInfo>, Int, List<RatedTrackStorageModel>, MyQFavoriteTracksData> {
        override fun apply(userInfo: Optional<UserInfo>, thumbsUpCount: Int, ratedTracks: List<RatedTrackStorageModel>): MyQFavoriteTracksData {
            return MyQFavoriteTracksData(userInfo.toNullable(), thumbsUpCount, ratedTracks)
        }
    }

    /**
     * Two-source version of the combiner above, used for the favorite count.
     */
    internal object FavoriteItemsCombiner : BiFunction<Optional<UserInfo>, Int, MyQFavoriteItemsData> {
        override fun apply(userInfo: Optional<UserInfo>, count: Int): MyQFavoriteItemsData {
            return MyQFavoriteItemsData(userInfo.toNullable(), count)
        }
    }

    class MyQFavoriteItemsData(
        val userInfo: UserInfo?,
        val favoritesCount: Int
    ) {
        /**
         * Always equal to favoritesCount.
         */
        val favoritesTotal: Int
            get() {
                return favoritesCount
            }

        /**
         * Value equality over userInfo and favoritesCount. distinctUntilChanged depends on it to
         * drop repeats. It relies on UserInfo.equals.
         */
        override fun equals(other: Any?): Boolean = when {
            this === other -> true

            other !is MyQFavoriteItemsData -> false

            userInfo != other.userInfo -> false
            favoritesCount != other.favoritesCount -> false

            else -> true
        }

        /**
         * For example, a null user with a count of 5 gives 31 * 0 + 5 = 5.
         */
        override fun hashCode(): Int {
            var result = userInfo?.hashCode() ?: 0
            result = 31 * result + favoritesCount
            return result
        }

        override fun toString(): String {
            return "MyQFavoriteItemsData(userInfo=$userInfo, favoritesCount=$favoritesCount)"
        }
    }

    class MyQFavoriteTracksData(
        val userInfo: UserInfo?,
        val thumbsUpCount: Int,
        val ratedTracks: List<RatedTrackStorageModel>
    ) {

        /**
         * Compares ratedTracks element by element using List equality, so a new list with the same
         * tracks counts as unchanged.
         */
        override fun equals(other: Any?): Boolean = when {
            this === other -> true

            other !is MyQFavoriteTracksData -> false

            userInfo != other.userInfo -> false
            thumbsUpCount != other.thumbsUpCount -> false
            ratedTracks != other.ratedTracks -> false

            else -> true
        }

        /**
         * For example, a null user, a count of 2 and an empty list give 31 * (31 * 0 + 2) + 1 =
         * 63, because an empty list hashes to 1.
         */
        override fun hashCode(): Int {
            var result = userInfo?.hashCode() ?: 0
            result = 31 * result + thumbsUpCount
            result = 31 * result + ratedTracks.hashCode()
            return result
        }

        override fun toString(): String {
            return "MyQFavoriteTracksData(userInfo=$userInfo, thumbsUpCount=$thumbsUpCount, ratedTracks=$ratedTracks)"
        }
    }

    //endregion
}
