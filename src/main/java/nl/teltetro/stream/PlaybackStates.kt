/*
 * Holds a prebuilt PlaybackStateCompat in STATE_NONE at position 0 with playback speed 0.
 */
package nl.teltetro.stream

import android.support.v4.media.session.PlaybackStateCompat

val idlePlaybackState: PlaybackStateCompat = PlaybackStateCompat.Builder()
        .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
        .build()
