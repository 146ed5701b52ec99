/*
 * Paused playback state; progress can change, duration is fixed.
 */
package app.di

data class IsPaused(var progress: Int = 0, val duration: Int = 0) : PlaybackState()
