/*
 * Playback phases the player view model reports to its observers.
 */
package nl.teltetro.ui.base

enum class PlaybackState {
    PLAY,
    PAUSE,
    ENDED,
    LOADING
}
