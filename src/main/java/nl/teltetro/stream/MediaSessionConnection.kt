/*
 * Connects a media browser to a playback service when it is constructed. Once connected, it builds
 * a controller for the service's session, and that controller's callbacks feed currentState. The
 * current channel id and the playback state are observable properties: a new value that differs
 * from the old one is pushed to every registered observer, and an observer added later receives
 * the current values at once. Playback commands go through the controller's transport controls and
 * are silently dropped until a controller exists.
 */
package nl.teltetro.stream

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import kotlin.properties.Delegates

/**
 * Maintains a [MediaBrowserCompat] connection to the given service and notifies [observers] when the media state has changed.
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) : StreamMarker {

    private var connected: Boolean = false
    private val connectionCallback = ConnectionCallback(context)
    /**
     * connect() only starts the connection, so mediaController stays null until onConnected runs.
     * Any play, pause or stop call made before then is a no-op.
     */
    private val mediaBrowser = MediaBrowserCompat(
        context,
        serviceComponent,
        connectionCallback,
        null
    ).apply { connect() }
    private var mediaController: MediaControllerCompat? = null
    private val observers = mutableSetOf<MediaSessionObserver>()

    /**
     * Set locally by playMediaId rather than read from the session, so it holds the last requested
     * channel, not necessarily the one the service is playing.
     */
    var currentChannelId: String? by Delegates.observable<String?>(null) { _, old, new ->
        if (old != new) {
            notifyChannelIdObservers()
        }
    }

    var currentState: PlaybackStateCompat by Delegates.observable<PlaybackStateCompat>(idlePlaybackState) { _, old, new ->
        if (old != new) {
            notifyStateObservers()
        }
    }

    fun addObserver(observer: MediaSessionObserver) {
        observers.add(observer)
        // A duplicate is ignored by the set but still receives the current values again.
        notifyObserver(observer)
    }

    fun playChannel(channelId: String) {
        playMediaId(channelId)
    }

    fun stop() {
        mediaController?.transportControls?.stop()
    }

    fun togglePlayback() {
        // Does nothing until a channel id is known; every state other than the three listed, idle
        // included, passes that id to playFromMediaId().
        currentChannelId?.also { channelId ->
            when (currentState.state) {
                // Buffering counts as playing, so toggling during buffering pauses.
                STATE_PLAYING,
                STATE_BUFFERING -> mediaController?.transportControls?.pause()
                STATE_PAUSED -> mediaController?.transportControls?.play()
                else -> mediaController?.transportControls?.playFromMediaId(channelId, null)
            }
        }
    }

    fun removeObserver(observer: MediaSessionObserver) {
        observers.remove(observer)
    }

    private fun playMediaId(channelId: String) {
        mediaController?.transportControls?.playFromMediaId(channelId, null)
        // Updated even when mediaController is null, so observers see the new id although no play
        // command was sent.
        currentChannelId = channelId
    }

    private fun notifyChannelIdObserver(observer: MediaSessionObserver, channelId: String?) =
        observer.onChannelIdChanged(this, channelId)

    private fun notifyObserver(observer: MediaSessionObserver) {
        // The id is skipped while it is null, but the state is always sent, so a new observer gets
        // at least one call.
        currentChannelId?.also { notifyChannelIdObserver(observer, it) }
        notifyStateObserver(observer, currentState)
    }

    private fun notifyStateObserver(observer: MediaSessionObserver, state: PlaybackStateCompat) =
        observer.onStateChanged(this, state)

    private fun notifyChannelIdObservers() {
        // Unlike notifyObserver, this also forwards a null id.
        currentChannelId.also {
            // mutableSetOf keeps insertion order, so observers are called in the order they were
            // added.
            observers.forEach { observer ->
                notifyChannelIdObserver(observer, it)
            }
        }
    }

    private fun notifyStateObservers() {
        currentState.also {
            observers.forEach { observer ->
                notifyStateObserver(observer, it)
            }
        }
    }

    private fun applyState(state: PlaybackStateCompat) {
        currentState = state
    }

    private inner class ConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {

        // Connected: create a controller for the browser's session.
        override fun onConnected() {
            // The session token is only usable after the connection succeeds, which is why the
            // controller is created here and not at construction.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            connected = true
        }

        override fun onConnectionSuspended() {
            connected = false
        }

        override fun onConnectionFailed() {
            connected = false
        }
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Mapping a null state to idlePlaybackState keeps currentState non-null.
            applyState(state ?: idlePlaybackState)
        }

        override fun onSessionDestroyed() {
            // Same as the connection callback's onConnectionFailed(): clears connected but leaves mediaController
            // assigned.
            connectionCallback.onConnectionFailed()
        }
    }
}
