/*
 * Playing state with current progress and total duration, both defaulting to zero.
 */
package app.di

data class IsPlaying(var progress: Int = 0, val duration: Int = 0) : PlaybackState()
