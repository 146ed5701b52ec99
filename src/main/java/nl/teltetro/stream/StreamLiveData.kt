/*
 * Turns playback in StreamService into NowPlayingChannel values for observers. When the first
 * observer becomes active, a MediaBrowserCompat connects to the service. On connection, a
 * MediaControllerCompat is built and a callback is registered, and its state and metadata events
 * update the value. The callback fetches the Channel from ChannelRepository whenever the playing
 * media id differs from the channel held. The value is null unless playback is playing or
 * buffering. When the last observer leaves, the callback is unregistered and the browser
 * disconnected.
 */
package nl.teltetro.stream

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.player.PlaybackState
import timber.log.Timber

class StreamLiveData(
    private val channelRepository: ChannelRepository,
    context: Context
) : LiveData<NowPlayingChannel>() {

    /**
     * Starts disposed so that the first loadChannel can dispose it unconditionally.
     */
    private var channelDisposable: Disposable = Disposables.disposed()

    private val browserConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // Happens as a result of connect() in onActive().
        override fun onConnected() {
            Timber.d("Connected!")
            try {
                // The session token is only valid after connecting, which is why the controller is
                // built here.
                controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
                // Once we have a controller made, we will register a
                // callback to listen for the playing state changes.
                controller?.registerCallback(controllerCallback)
                // Feeding in the current state at once picks up playback that began before the
                // callback was registered.
                controllerCallback.onPlaybackStateChanged(controller?.playbackState)
            } catch (e: android.os.RemoteException) {
                Timber.e(e, "Error creating controller")
            }

        }

        override fun onConnectionFailed() {
            Timber.w("Connection Failed!")
        }

        override fun onConnectionSuspended() {
            Timber.d("Connection Suspended!")
        }
    }

    /**
     * Lazy, so the same browser instance is reused across every connect and disconnect cycle.
     */
    private val mediaBrowserLazy = lazy {
        MediaBrowserCompat(
                context,
                ComponentName(context, StreamService::class.java),
                browserConnectionCallback, null
        )
    }

    private var controller: MediaControllerCompat? = null
    private val controllerCallback = object : MediaControllerCompat.Callback() {

        // Starts at 0, the value of STATE_NONE, so a first STATE_NONE event is dropped by the
        // duplicate check below.
        private var playbackStateCode: Int = 0

        private val isActiveState: Boolean
            get() = playbackStateCode == PlaybackStateCompat.STATE_PLAYING || playbackStateCode == PlaybackStateCompat.STATE_BUFFERING

        override fun onMetadataChanged(compatMetadata: MediaMetadataCompat?) {
            compatMetadata?.description?.mediaId?.let { mediaId ->
                val current = value
                // For the same media, the track is replaced in place and the same object is
                // reassigned so observers are notified; a different media id only triggers a fetch
                // while playing or buffering.
                if (mediaId == current?.channel?.id) {
                    current?.channel?.track = PlayerTrack.fromMediaMetadata(compatMetadata)
                    value = current
                } else if (isActiveState) {
                    loadChannel(mediaId, compatMetadata)
                }
            }
        }

        override fun onPlaybackStateChanged(compatPlaybackState: PlaybackStateCompat?) {
            // Repeated states are ignored; for example, a second STATE_PLAYING in a row changes
            // nothing.
            if (playbackStateCode == compatPlaybackState?.state) {
                return
            }
            compatPlaybackState?.run {
                playbackStateCode = compatPlaybackState.state
                if (isActiveState) {
                    val playbackState = if (playbackStateCode == PlaybackStateCompat.STATE_BUFFERING) {
                        PlaybackState.LOADING
                    } else {
                        PlaybackState.PLAYING_AUDIO
                    }
                    // copy keeps any channel already loaded and only swaps the state.
                    value = value?.copy(state = playbackState) ?: NowPlayingChannel(state = playbackState)
                    controller?.metadata?.run {
                        description.mediaId?.let { mediaId ->
                            if (this@StreamLiveData.value?.channel?.id != mediaId) {
                                loadChannel(mediaId, this)
                            }
                        }
                    }
                } else {
                    // Paused, stopped, error and other inactive states clear the value entirely.
                    value = null
                }
            }
        }
    }

    private val mediaBrowser: MediaBrowserCompat
        get() = mediaBrowserLazy.value

    private fun loadChannel(mediaId: String, compatMetadata: MediaMetadataCompat) {
        // Cancelling the earlier request stops a slow older response from overwriting a newer
        // channel.
        channelDisposable.dispose()
        channelDisposable = channelRepository.getChannel(mediaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { channel ->
                            channel.track = PlayerTrack.fromMediaMetadata(compatMetadata)
                            value = (value?.copy(channel = channel) ?: NowPlayingChannel(
                                    channel = channel
                            ))
                        },
                        { throwable ->
                            Timber.e(throwable, "Failed to fetch channel")
                            // A failed fetch also clears the value.
                            value = null
                        }
                )
    }

    override fun onActive() {
        try {
            mediaBrowser.connect()
        } catch (t: Throwable) {
            // Connection errors are recorded and logged rather than thrown to the observer.
            FirebaseCrashlytics.getInstance().recordException(t)
            Timber.e(t, "Can't connect")
        }
    }

    override fun onInactive() {
        try {
            // Unregistering first stops state callbacks before the controller reference is dropped
            // and the browser disconnected.
            controller?.unregisterCallback(controllerCallback)
            controller = null
            mediaBrowser.disconnect()
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(t)
            Timber.e(t, "Can't disconnect")
        }
    }

}
