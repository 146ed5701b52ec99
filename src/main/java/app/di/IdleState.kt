/*
 * One shared playback state meaning nothing is playing or failed.
 */
package app.di

object IdleState : PlaybackState()
