/*
 * Sealed, so a when over playback states can be exhaustive.
 */
package app.di

sealed class PlaybackState
