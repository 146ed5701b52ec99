package nl.teltetro.stream

import android.support.v4.media.session.PlaybackStateCompat

/**
 * Implement this interface to receive playback state and channel id changes.
 */
interface MediaSessionObserver {
    /**
     * Both calls pass the connection raising the change.
     */
    fun onStateChanged(connection: StreamMarker, state: PlaybackStateCompat)
    /**
     * channelId may be null.
     */
    fun onChannelIdChanged(connection: StreamMarker, channelId: String?)
}
