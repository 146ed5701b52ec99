/*
 * Tracks whether the signed-in user has Spotify linked and runs Spotify actions for the UI,
 * publishing results through LiveData. At construction it starts one long-lived stream that
 * combines stored user info with an in-progress flag into SpotifyData. Linking sets that flag, so
 * the stream reports CONNECTING while a link call runs. Event LiveData carry prompts, link results
 * and errors. Every subscription switches to the main thread before setting LiveData and is held
 * in one CompositeDisposable that onCleared disposes.
 */
package nl.teltetro.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Event
import app.di.Resource
import com.jakewharton.rxrelay2.BehaviorRelay
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.gojuno.koptional.Optional
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.spotify.SpotifyConnector
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserStore
import timber.log.Timber

class SpotifyViewModel(
    private val userStore: UserStore,
    private val spotifyRepo: SpotifyConnector,
    private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Only addTrack writes this, and every state it sets carries the URI being added: loading,
     * success and error alike.
     */
    private val mutableCurrentTrackUri = MutableLiveData<Resource<String>>()
    private val mutableSpotifyData = MutableLiveData<Resource<SpotifyData>>()
    private val mutableShowSpotifyPrompt = MutableLiveData<Event<Any>>()
    private val mutableSpotifyLinked = MutableLiveData<Event<Boolean>>()
    private val mutableShowSpotifyUnlinkPrompt = MutableLiveData<Event<Any>>()
    private val mutableSpotifyError = MutableLiveData<Event<Throwable>>()
    private val mutableSpotifyLinkSuccess = MutableLiveData<Event<Any>>()

    /**
     * Set by setConnectPending and cleared by handlePendingConnect, so a deferred connect runs at
     * most once per call to setConnectPending.
     */
    private var isConnectPending = false
    private val disposables = CompositeDisposable()
    /**
     * Starts as false so combineLatest can emit as soon as user info arrives; linkSpotify holds it
     * at true while the link call runs.
     */
    private val isConnectingRelay = BehaviorRelay.createDefault(false)

    class SpotifyException(message: String) : Exception(message)

    enum class ConnectionState {
        CONNECTED, DISCONNECTED, CONNECTING
    }

    data class SpotifyData(
        val userInfo: UserInfo?,
        val connectionState: ConnectionState
    )

    init {
        observeSpotifyConnection()
    }

    companion object {
        val spotifyScopes = arrayOf(
            "playlist-read-private",
            "playlist-modify-private",
            "playlist-modify-public",
            "user-follow-modify",
            "user-library-read",
            "user-top-read",
            "user-read-recently-played"
        )
    }

    /**
     * Stores the fetched link state with setFlag, then publishes isFlagged(). On failure the
     * previously stored value is published, so observers get an event either way.
     */
    private fun connectToSpotify() {
        disposables.add(
            spotifyRepo.fetchConnectionState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ linked ->
                    userStore.setFlag(linked)
                    mutableSpotifyLinked.value = Event(userStore.isFlagged())
                }, {
                    mutableSpotifyLinked.value = Event(userStore.isFlagged())
                })
        )
    }

    private fun linkSpotify(code: String) {
        // The flag goes true when the call is subscribed. The reset sits after observeOn, so it
        // runs on the main thread whether the link completes or fails.
        disposables.add(
            spotifyRepo.linkSpotify(code)
                .doOnSubscribe { isConnectingRelay.accept(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { isConnectingRelay.accept(false) }
                .doOnComplete {
                    analyticsTracker.logEvent("link_spotify_success")
                }
                .subscribe({
                    mutableSpotifyLinkSuccess.value = Event(true)
                }, {
                    mutableSpotifyError.value = Event(it)
                })
        )
    }

    private fun observeSpotifyConnection() {
        // Keeps any earlier data while loading; at construction there is none, so data stays null
        // until the first combined value arrives.
        mutableSpotifyData.value = Resource.loading(mutableSpotifyData.value?.data)

        val userLoadingFlow = userStore.observeUserInfo().toFlowable(BackpressureStrategy.LATEST).subscribeOn(
            Schedulers.io()
        )
        val isConnectingFlow = isConnectingRelay.toFlowable(BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())

        // Re-emits whenever either source changes. distinctUntilChanged compares the SpotifyData
        // data class by value, so an identical user info and flag pair posts nothing. On error the
        // last good data is kept next to the error.
        disposables.add(
            Flowable.combineLatest(
                userLoadingFlow,
                isConnectingFlow,
                ConnectionStateCombiner
            ).distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ spotifyData ->
                    mutableSpotifyData.value = Resource.success(spotifyData)
                }, { error ->
                    mutableSpotifyData.value = Resource.errorWithData(error, mutableSpotifyData.value?.data)
                })
        )
    }

    /**
     * Completion callback for disconnectSpotify; it only logs, so a successful unlink sets no
     * LiveData here.
     */
    private object UnlinkLogAction : Action {
        override fun run() {
            Timber.d("Spotify Account Unlinked")
        }
    }

    fun setConnectPending() {
        isConnectPending = true
    }

    /**
     * Clears the pending flag before checking sign-in, so if the user is not signed in the request
     * is dropped rather than turned into a prompt.
     */
    fun handlePendingConnect() {
        if (isConnectPending) {
            isConnectPending = false
            if (userStore.isSignedIn())
                connectSpotify()
        }
    }

    /**
     * The in-progress flag wins: while linking, a user with spotifyConnected true shows
     * CONNECTING, and becomes CONNECTED once the flag returns to false. An empty Optional gives
     * null userInfo and DISCONNECTED.
     */
    private object ConnectionStateCombiner : BiFunction<Optional<UserInfo>, Boolean, SpotifyData> {
        override fun apply(
            userInfo: Optional<UserInfo>,
            isConnecting: Boolean
        ): SpotifyData = SpotifyData(
            userInfo = userInfo.toNullable(),
            connectionState = when {
                isConnecting -> ConnectionState.CONNECTING
                userInfo.toNullable()?.spotifyConnected == true -> ConnectionState.CONNECTED
                else -> ConnectionState.DISCONNECTED
            }
        )
    }

    fun getShowSpotifyUnlinkPrompt(): LiveData<Event<Any>> {
        return mutableShowSpotifyUnlinkPrompt
    }

    /**
     * Not signed in shows the prompt. Signed in with isFlagged() false queries the link state.
     * Otherwise only a debug line is logged.
     */
    fun connectSpotify() {
        if (!userStore.isSignedIn()) {
            mutableShowSpotifyPrompt.value = Event(true)
        } else {
            if (!userStore.isFlagged()) {
                connectToSpotify()
            } else {
                Timber.d("User already connected to Spotify!")
            }
        }
    }

    /**
     * Works in two steps: false asks the UI to confirm, true disconnects. Only a failure publishes
     * an event.
     */
    fun unlinkSpotify(unlink: Boolean) {
        if (!unlink) {
            mutableShowSpotifyUnlinkPrompt.value = Event(true)
        } else {
            disposables.add(
                spotifyRepo.disconnectSpotify()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UnlinkLogAction, {
                        mutableSpotifyError.value = Event(it)
                    })
            )
        }
    }

    /**
     * A CODE response starts linking, an ERROR is wrapped in SpotifyException, and any other type
     * is ignored.
     */
    fun handleAuthResponse(response: AuthorizationResponse) {
        when (response.type) {
            AuthorizationResponse.Type.CODE -> linkSpotify(response.code)
            AuthorizationResponse.Type.ERROR -> mutableSpotifyError.value = Event(SpotifyException(response.error))
            else -> Unit
        }
    }

    /**
     * Reads the cached combined state, so it returns false before the first load and whenever
     * userInfo is null.
     */
    fun isSpotifyLinked(): Boolean = mutableSpotifyData.value?.data?.userInfo?.spotifyConnected == true

    fun getCurrentTrackUri(): LiveData<Resource<String>> = mutableCurrentTrackUri

    fun getSpotifyError(): LiveData<Event<Throwable>> = mutableSpotifyError

    fun getSpotifyData(): LiveData<Resource<SpotifyData>> = mutableSpotifyData

    fun getSpotifyLinkSuccess(): LiveData<Event<Any>> = mutableSpotifyLinkSuccess

    fun getSpotifyLinked(): LiveData<Event<Boolean>> = mutableSpotifyLinked

    fun getShowSpotifyPrompt(): LiveData<Event<Any>> = mutableShowSpotifyPrompt

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * A null URI does nothing. If isFlagged() is false, connectSpotify runs instead and the track
     * is not added, so the caller has to try again after linking.
     */
    fun addTrack(uri: String?) {
        if (uri == null) return
        if (!userStore.isFlagged()) {
            connectSpotify()
            return
        }
        mutableCurrentTrackUri.value = Resource.loading(uri)
        disposables.add(
            spotifyRepo.connectBySelector(uri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mutableCurrentTrackUri.value = Resource.success(uri)
                }, {
                    mutableCurrentTrackUri.value = Resource.errorWithData(it, uri)
                    mutableSpotifyError.value = Event(it)
                    Timber.e(it, "Failed to add track: $uri")
                })
        )
    }
}
