package nl.teltetro.ui.main

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.messages.MessageRepository
import app.util.setAuthCookie
import com.gojuno.koptional.rxjava2.filterSome
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.track.TrackRepository
import nl.teltetro.data.user.UserRepository
import nl.teltetro.stream.MediaSessionConnection
import nl.teltetro.stream.MediaSessionObserver
import nl.teltetro.stream.NowPlayingChannel
import nl.teltetro.stream.PlayerStateHolder
import nl.teltetro.stream.StreamLiveData
import nl.teltetro.stream.StreamMarker
import nl.teltetro.ui.player.PlaybackState
import timber.log.Timber

class PlayerViewModel(
    app: Application,
    private val authId: String,
    private val channelRepository: ChannelRepository,
    private val trackRepository: TrackRepository,
    private val offerRepository: OfferSubscriptionStore,
    private val userRepository: UserRepository,
    private val messagesRepository: MessageRepository,
    private val nowPlayingAudioStreamLiveData: StreamLiveData,
    private val musicPlayer: MediaSessionConnection,
    private val onStreamStateChanged: PlayerStateHolder
) : AndroidViewModel(app), MediaSessionObserver {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Starts disposed so the first dispose() before a reassignment is a no-op.
     */
    private var trackSubscription = Disposables.disposed()
    private var fetchSubscription = Disposables.disposed()
    private var playSubscription = Disposables.disposed()

    private val playerStateLiveData = MutableLiveData<PlaybackState>()
    private val uiStateLiveData = MediatorLiveData<PlaybackState>()
    private val videoChannelLiveData = MediatorLiveData<Channel>()
    private val activeChannelLiveData = MutableLiveData<Channel>()
    private val messageLiveData = MutableLiveData<String>()

    private var audioPausedForVideo = false
    private var currentChannel: Channel? = null
    private var reportedChannelId: String? = null
    private var currentPlayerState: PlaybackState = PlaybackState.UNKNOWN
    private var streamStateSubscription: Disposable = Disposables.disposed()

    private val activeChannelObserver = Observer<Channel?> { channel: Channel? ->
        if (currentChannel?.id != channel?.id) {
            trackSubscription.dispose()
            // currentChannel is set again only in doOnSubscribe, so it stays null until the new
            // track stream is subscribed.
            currentChannel = null

            if (channel != null) {
                trackSubscription = trackRepository
                    .observeTrackFrames(channel.id)
                    .doOnSubscribe { currentChannel = channel }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (track, _) ->
                        activeChannelLiveData.value?.let { activeChannel ->
                            activeChannel.track = track
                            // Posting the same mutated object again notifies observers of the new
                            // track; the id is unchanged, so activeChannelObserver does nothing.
                            activeChannelLiveData.value = activeChannel
                        }
                    }, { e -> Timber.e(e, "Failed to get track changes for ${channel.id}") }
                    )
            }
        }
    }

    init {
        loadActiveChannel()
        initPlayerState()
        observeVideoState()
        observeUser()
        observeOfferMessages()
        // observeForever has no lifecycle owner, so the observer stays active until onCleared
        // removes it.
        activeChannelLiveData.observeForever(activeChannelObserver)
        musicPlayer.addObserver(this)

        // Every state is recorded in currentPlayerState, which onStateChanged uses to map player
        // callbacks; only VIDEO_RESUMED_LOCALLY also restarts video on the active channel.
        streamStateSubscription = onStreamStateChanged.stateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                currentPlayerState = state
                @Suppress("WhenWithOnlyElse")
                when (state) {
                    PlaybackState.VIDEO_RESUMED_LOCALLY -> activeChannelLiveData.value?.let { playVideo(it) }
                    else -> {
                    }
                }
            }
    }

    /**
     * Observe changes in the under-the-hood video stream and merge it with the UI state
     */
    private fun observeVideoState() {
        // While the UI state is PLAYING_VIDEO, stream updates do not overwrite the video channel.
        videoChannelLiveData.addSource(nowPlayingAudioStreamLiveData) { nowPlaying: NowPlayingChannel? ->
            if (uiStateLiveData.value != PlaybackState.PLAYING_VIDEO && uiStateLiveData.value != PlaybackState.CASTING_VIDEO) {
                videoChannelLiveData.value = nowPlaying?.channel
            }
        }
        // Other states leave the video channel as it is.
        videoChannelLiveData.addSource(uiStateLiveData) { playbackState: PlaybackState ->
            when (playbackState) {
                PlaybackState.PLAYING_VIDEO, PlaybackState.CASTING_VIDEO -> videoChannelLiveData.value = activeChannelLiveData.value
                PlaybackState.VIDEO_STOPPED -> videoChannelLiveData.value = null
                else -> {}
            }
        }
    }

    /**
     * Show the state according to the user (play/pause, ...) without caring about the video settings under the hood
     */
    private fun initPlayerState() {
        // Starts as AUDIO_PAUSED so togglePlayPause has a defined state before the player reports
        // one.
        uiStateLiveData.value = PlaybackState.AUDIO_PAUSED
        uiStateLiveData.addSource(playerStateLiveData) { playerState -> uiStateLiveData.value = playerState }
    }

    private fun loadActiveChannel() {
        // Waits for the first non-empty channel list; if the source ends without one, firstOrError
        // goes to the error branch.
        val loadChannelsDisposable = channelRepository.getChannels()
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.isNotEmpty() }
            .firstOrError()
            .subscribe({ channels ->
                if (activeChannelLiveData.value == null) {
                    // A channel already set, for example by playChannel, is kept; otherwise the
                    // video channel is preferred over the first listed one.
                    activeChannelLiveData.value = videoChannelLiveData.value ?: channels.first()
                }
            }, { error ->
                if (videoChannelLiveData.value != null) {
                    activeChannelLiveData.value = videoChannelLiveData.value
                } else {
                    Timber.e(error, "Failed to get the active channel")
                }
            })

        compositeDisposable += loadChannelsDisposable
    }

    private fun observeOfferMessages() {
        val offerSubscription = offerRepository.observeOfferResponses()
            .subscribeOn(Schedulers.io())
            .map { it.offer.badge.orEmpty() }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = FirebaseCrashlytics.getInstance()::recordException,
                onNext = messageLiveData::setValue
            )

        compositeDisposable += offerSubscription
    }

    private fun observeUser() {
        // distinctUntilChanged runs before filterSome, so logging out and back in with the same id
        // still refreshes the unread count.
        val profileIdChanges = userRepository.observeProfileId()
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()

        val profileIdSubscription = profileIdChanges.filterSome().subscribeBy(
            onNext = { messagesRepository.refreshUnreadCount() }
        )

        compositeDisposable += profileIdSubscription
    }

    private fun playAudio(channel: Channel) {
        // Throws IllegalArgumentException for a blank audio url before any state is changed.
        require(channel.audioUrl.isNotBlank()) { "Channel audio url should never be blank!" }

        val playing = PlaybackState.PLAYING_AUDIO
        onStreamStateChanged.setPlayerState(playing)
        playerStateLiveData.value = playing
        activeChannelLiveData.value = channel

        musicPlayer.playChannel(channel.id)
    }

    private fun playVideo(channel: Channel) {
        val playingVideo = PlaybackState.PLAYING_VIDEO
        onStreamStateChanged.setPlayerState(playingVideo)
        playerStateLiveData.value = playingVideo
        activeChannelLiveData.value = channel

        musicPlayer.playChannel(channel.id)
    }

    val activeChannel: LiveData<Channel> get() = activeChannelLiveData
    val message: LiveData<String> get() = messageLiveData
    val streamChannelId: String? get() = reportedChannelId
    val videoChannel: LiveData<Channel> get() = videoChannelLiveData
    val uiState: LiveData<PlaybackState> get() = uiStateLiveData

    fun loadChannel(channelId: String) {
        val channel = channelRepository.getChannel(channelId)
        val track = trackRepository.getLatestTrack(channelId)
        // Both requests must succeed; if either fails, nothing plays and only a warning is logged.
        val fetchChannelWithTrackInfo = Singles.zip(channel, track) { ch, tr ->
            ch.track = tr
            return@zip ch
        }

        // Disposes any earlier fetch so only the most recent loadChannel call starts playback.
        fetchSubscription.dispose()
        fetchSubscription = fetchChannelWithTrackInfo
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { playAudio(it) },
                { Timber.w("Can't play channel: $channelId") }
            )
    }

    fun playChannel(channelId: String, isVideo: Boolean) {
        // Same rule as loadChannel: a newer request cancels the pending one.
        playSubscription.dispose()
        val channel = channelRepository.getChannel(channelId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        playSubscription = channel.subscribeBy(
            onError = { Timber.w("Can't play channel: $channelId") },
            onSuccess = { channel ->
                if (isVideo && channel.hasVideo) {
                    playVideo(channel)
                } else {
                    playAudio(channel)
                }
            }
        )
    }

    fun restoreAudio() {
        // Acts only after pauseAudioForVideo stopped playback, and clears the flag so a second
        // call does nothing.
        if (audioPausedForVideo) {
            audioPausedForVideo = false
            musicPlayer.togglePlayback()
        }
    }

    /**
     * Pause playback for other purposed. Like casting or video viewing. Can be restored
     */
    fun pauseAudioForVideo() {
        // Sets the flag only when audio is playing; in any other state restoreAudio stays a no-op.
        if (uiStateLiveData.value == PlaybackState.PLAYING_AUDIO) {
            audioPausedForVideo = true
            musicPlayer.stop()
        }
    }

    fun openUrl(url: String) {
        setAuthCookie(url, authId)
    }

    fun toggleVideo() {
        val channel = activeChannelLiveData.value
        if (channel?.hasVideo == true) {
            Timber.d("Toggle audio/video. Before state: ${uiStateLiveData.value}")
            when (uiStateLiveData.value) {
                PlaybackState.PLAYING_AUDIO, PlaybackState.LOADING -> {
                    this.pausePlayback()
                    this.playVideo(channel)
                }
                // Switches back to audio on the channel shown as video; does nothing if there is
                // none.
                PlaybackState.PLAYING_VIDEO, PlaybackState.CASTING_VIDEO -> videoChannelLiveData.value?.let { this.playAudio(it) }
                PlaybackState.AUDIO_PAUSED -> {
                    this.playerStateLiveData.value = PlaybackState.VIDEO_STOPPED
                    this.playVideo(channel)
                }
                PlaybackState.VIDEO_STOPPED -> {
                    this.playVideo(channel)
                    this.playerStateLiveData.value = PlaybackState.AUDIO_PAUSED
                }
                else -> { /* Do nothing */
                }
            }
        } else {
            Timber.w("Channel ${channel?.channelName} does not support video!")
        }
    }

    fun pausePlayback() {
        musicPlayer.stop()
    }

    fun switchToVideo(channel: Channel) {
        if (channel.id == activeChannelLiveData.value?.id) {
            toggleVideo()
        } else {
            playVideo(channel)
        }
    }

    fun togglePlayPause() {
        Timber.d("Toggle play/pause. Before state: ${uiStateLiveData.value}")
        @Suppress("WhenWithOnlyElse")
        when (uiStateLiveData.value) {
            PlaybackState.PLAYING_AUDIO, PlaybackState.LOADING -> this.pausePlayback()
            PlaybackState.PLAYING_VIDEO, PlaybackState.CASTING_VIDEO -> {
                onStreamStateChanged.setPlayerState(PlaybackState.VIDEO_STOPPED)
                playerStateLiveData.value = PlaybackState.VIDEO_STOPPED
            }
            // Throws if no active channel has been loaded yet.
            PlaybackState.AUDIO_PAUSED -> this.playAudio(activeChannelLiveData.value!!)
            PlaybackState.VIDEO_STOPPED -> this.playVideo(activeChannelLiveData.value!!)
            else -> { /* Do nothing */ }
        }
    }

    fun togglePlayPauseForChannel(channel: Channel) {
        if (channel.id == activeChannelLiveData.value?.id) {
            togglePlayPause()
        } else {
            playAudio(channel)
        }
    }

    override fun onCleared() {
        // clear() disposes the subscriptions held so far. The single disposables below are
        // replaced outside the composite, so each one is disposed on its own.
        compositeDisposable.clear()
        trackSubscription.dispose()
        fetchSubscription.dispose()
        playSubscription.dispose()
        streamStateSubscription.dispose()

        activeChannelLiveData.removeObserver(activeChannelObserver)
        musicPlayer.removeObserver(this)
        super.onCleared()
    }

    override fun onStateChanged(player: StreamMarker, state: PlaybackStateCompat) {
        Timber.d("onStateUpdate() -> PlaybackStateCompat: %s", state)

        // Maps the platform state using the last recorded state. STATE_PLAYING keeps
        // PLAYING_AUDIO, PLAYING_VIDEO, CASTING_VIDEO or VIDEO_RESUMED_LOCALLY, and turns anything
        // else into AUDIO_PAUSED. Buffering is always LOADING. Any other state keeps AUDIO_PAUSED
        // or VIDEO_STOPPED, and otherwise becomes AUDIO_PAUSED. For example, STATE_STOPPED while
        // PLAYING_VIDEO is recorded gives AUDIO_PAUSED.
        val playerState = when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> when (val newState = currentPlayerState) {
                PlaybackState.PLAYING_AUDIO, PlaybackState.PLAYING_VIDEO, PlaybackState.CASTING_VIDEO, PlaybackState.VIDEO_RESUMED_LOCALLY -> newState
                else -> PlaybackState.AUDIO_PAUSED
            }
            PlaybackStateCompat.STATE_BUFFERING -> when (val newState = currentPlayerState) {
                else -> PlaybackState.LOADING
            }
            else -> when (val newState = currentPlayerState) {
                PlaybackState.AUDIO_PAUSED, PlaybackState.VIDEO_STOPPED -> newState
                else -> PlaybackState.AUDIO_PAUSED
            }
        }

        playerStateLiveData.value = playerState
        Timber.d("onStateUpdate() -> Stream state: %s", playerState)
    }

    override fun onChannelIdChanged(player: StreamMarker, channelId: String?) {
        // Stores the reported channel id, or null when there is none; streamChannelId returns this
        // value.
        reportedChannelId = channelId
    }
}
