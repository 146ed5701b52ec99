/*
 * Enumerates local and cast audio or video playback states, plus loading and unknown ones.
 */
package nl.teltetro.ui.player

enum class PlaybackState {
    UNKNOWN,
    PLAYING_VIDEO,
    CASTING_VIDEO,
    CASTING_AUDIO,
    PLAYING_AUDIO,
    AUDIO_PAUSED,
    VIDEO_STOPPED,
    LOADING,
    CASTING_VIDEO_STOPPED,
    CASTING_AUDIO_STOPPED,
    VIDEO_RESUMED_LOCALLY
}
