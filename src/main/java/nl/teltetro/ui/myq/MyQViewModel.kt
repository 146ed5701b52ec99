package nl.teltetro.ui.myq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import f.a.a.LATEST
import f.a.f_2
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

    private val disposables: f.a.z.b_2 = f.a.z.b_2()

    private val userInfoLiveData: MutableLiveData<UserInfo> = MutableLiveData()
    private val favoriteTracksLiveData: MutableLiveData<Resource<MyQFavoriteTracksData>> = MutableLiveData()
    private val favoriteItemsLiveData: MutableLiveData<Resource<MyQFavoriteItemsData>> = MutableLiveData()
    private val callToActionEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val messagesEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val commentsEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Each loader sets a loading state before it subscribes, so observers see loading before any
     * result.
     */
    init {
        observeUserInfo()
        loadFavoriteTracks()
        loadFavoriteItems()
        syncNotificationStates()
    }

    //region Observers

    private fun observeUserInfo() {
        f.a.h0.a.a(
            disposables,
            userStore.observeUserInfo()
                .R {
                    userInfoLiveData.value = it.a()
                }
        )
    }

    private fun loadFavoriteItems() {
        val currentResource = favoriteItemsLiveData.getValue()
        // The loading state keeps the previous data so the screen can go on showing it. On the
        // first call there is none, so the data is null.
        favoriteItemsLiveData.value = Resource.loading(currentResource?.getData())

        // On error, the data attached is whatever the LiveData holds at that moment, normally what
        // the loading state carried over.
        f.a.h0.a.a(
            disposables,
            f_2.l(
                userStore.observeUserInfo()
                    .W(f.a.i0.a.c())
                    .c0(LATEST),
                favoritesRepository.observeFavoritesCount()
                    .h0(f.a.i0.a.c()),
                FavoriteItemsCombiner
            )
                .h0(f.a.i0.a.c())
                .s()
                .S(f.a.y.b.a.b())
                .c0(
                    { data ->
                        favoriteItemsLiveData.value = Resource.success(data)
                    },
                    { t ->
                        favoriteItemsLiveData.value = Resource.errorWithData(t, favoriteItemsLiveData.getValue()?.getData())
                    }
                )
        )
    }

    private fun loadFavoriteTracks() {
        val currentResource = favoriteTracksLiveData.value
        favoriteTracksLiveData.value = Resource.loading(currentResource?.getData())

        f.a.h0.a.a(
            disposables,
            f_2.m(
                userStore.observeUserInfo()
                    .W(f.a.i0.a.c())
                    .c0(LATEST),
                ratingRepository.observefavoritesCount()
                    .h0(f.a.i0.a.c()),
                ratingRepository.observeRecentLikes()
                    .h0(f.a.i0.a.c()),
                FavoriteTracksCombiner
            )
                .h0(f.a.i0.a.c())
                .s()
                .S(f.a.y.b.a.b())
                .c0(
                    { data ->
                        favoriteTracksLiveData.value = Resource.success(data)
                    },
                    { t ->
                        favoriteTracksLiveData.value = Resource.errorWithData(t, favoriteTracksLiveData.getValue()?.getData())
                    }
                )
        )
    }

    /**
     * Reads the stored flags synchronously. Calling it again overwrites any value callers have set
     * on these LiveData.
     */
    fun syncNotificationStates() {
        callToActionEnabledLiveData.setValue(notificationRepository.isCallToActionEnabled())
        messagesEnabledLiveData.setValue(notificationRepository.isMessagesEnabled())
        commentsEnabledLiveData.setValue(notificationRepository.isCommentsEnabled())
    }

    //endregion

    //region Public API

    /**
     *  Refreshes the user information when a user is signed in.
     */
    fun refreshUser() {
        // A signed-out user triggers no request.
        if (userRepository.isSignedIn()) {
            f.a.h0.a.a(
                disposables,
                userRepository.refreshUser()
                    .r()
                    .t()
            )
        }
    }

    fun updateCallToActionNotification(state: Boolean) {
        // Acts only on a real change. A repeated call with the already stored value logs no
        // analytics event and writes nothing.
        if (state != notificationRepository.isCallToActionEnabled()) {
            analyticsTracker.logNotificationSetting(state, NotificationType.CALL_TO_ACTION)

            // The LiveData is set before the repository write starts, so the switch shows the new
            // state at once. Nothing in this class reverts it.
            callToActionEnabledLiveData.setValue(state)

            f.a.h0.a.a(
                disposables,
                notificationRepository.setCallToActionEnabled(state)
                    .r()
                    .t()
            )
        }
    }

    fun updateMessagesNotification(state: Boolean) {
        if (state != notificationRepository.isMessagesEnabled()) {
            analyticsTracker.logNotificationSetting(state, NotificationType.MESSAGES)

            messagesEnabledLiveData.setValue(state)

            f.a.h0.a.a(
                disposables,
                notificationRepository.setMessagesEnabled(state)
                    .r()
                    .t()
            )
        }
    }

    fun updateCommentsNotification(state: Boolean) {
        if (state != notificationRepository.isCommentsEnabled()) {
            analyticsTracker.logNotificationSetting(state, NotificationType.COMMENTS)

            commentsEnabledLiveData.setValue(state)

            f.a.h0.a.a(
                disposables,
                notificationRepository.setCommentsEnabled(state)
                    .r()
                    .t()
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

    /**
     * Returned as MutableLiveData, so callers can set it. The update methods compare against the
     * repository, not against this value.
     */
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
        disposables.e()
    }

    //region Private

    internal object FavoriteTracksCombiner : f.a.b0.g_2<d.d.a.b_2<UserInfo>, Int, List<RatedTrackStorageModel>, MyQFavoriteTracksData> {
        /**
         * The parameters follow the order of the sources passed in loadFavoriteTracks: user info,
         * thumbs-up count, recent likes.
         */
        override fun a(userInfo: d.d.a.b_2<UserInfo>, thumbsUpCount: Int, ratedTracks: List<RatedTrackStorageModel>): MyQFavoriteTracksData {
            return MyQFavoriteTracksData(userInfo.a(), thumbsUpCount, ratedTracks)
        }
    }

    internal object FavoriteItemsCombiner : f.a.b0.b_2<d.d.a.b_2<UserInfo>, Int, MyQFavoriteItemsData> {
        /**
         * The parameters follow the order of the sources passed in loadFavoriteItems: user info,
         * then favorites count.
         */
        override fun a(userInfo: d.d.a.b_2<UserInfo>, count: Int): MyQFavoriteItemsData {
            return MyQFavoriteItemsData(userInfo.a(), count)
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

        override fun equals(other: Any?): Boolean = when {
            this === other -> true

            other !is MyQFavoriteItemsData -> false

            userInfo != other.userInfo -> false
            favoritesCount != other.favoritesCount -> false

            else -> true
        }

        /**
         * Consistent with equals. A null user contributes 0, so a null user with 5 favorites
         * hashes to 5.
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
         * Track lists compare element by element, so two distinct list instances with equal
         * elements count as equal.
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
         * Same scheme as in MyQFavoriteItemsData. An empty list hashes to 1, so a null user with 2
         * thumbs up and no tracks gives (0 * 31 + 2) * 31 + 1 = 63.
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
