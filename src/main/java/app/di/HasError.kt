/*
 * Playback state carrying the failure; its exception may be null.
 */
package app.di

data class HasError(val exception: Exception?) : PlaybackState()
