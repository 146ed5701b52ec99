/*
 * Defines the video player events, each with a fixed event name string. Plain events are singleton
 * objects. Seek, view-progress and error events are data classes that carry extra values, and two
 * of them are compared by those values.
 */
package nl.teltetro.ui.player_view

sealed class VideoEvent(val eventName: String) {
    object VideoStarted : VideoEvent("video_started")
    object VideoPlay : VideoEvent("video_play")
    object VideoResume : VideoEvent("video_resume")
    object VideoEnded : VideoEvent("video_ended")

    object VideoPause : VideoEvent("video_pause")
    object VideoStop : VideoEvent("video_stop")
    object VideoVolumeChanged : VideoEvent("video_volume_changed")
    object VideoFullscreenChange : VideoEvent("video_fullscreen_change")
    object VideoHeartbeat : VideoEvent("video_heartbeat")
    object VideoSeeking : VideoEvent("video_seeking")

    object VideoAdBreakStarted : VideoEvent("video_adbreak_started")
    object VideoAdBreakEnded : VideoEvent("video_adbreak_ended")
    object VideoAdStarted : VideoEvent("video_ad_started")
    object VideoAdEnded : VideoEvent("video_ad_ended")
    object VideoAdClicked : VideoEvent("video_ad_clicked")
    object VideoAdSkipped : VideoEvent("video_ad_skipped")

    data class SeekedForward(val seekStart: Int, val seekTime: Int) : VideoEvent("video_seeked_forward")
    data class SeekedBackward(val seekStart: Int, val seekTime: Int) : VideoEvent("video_seeked_backward")
    /**
     * The name includes the percentage, so a value of 75 gives video_viewed_75 and each percentage
     * yields a different name.
     */
    data class Viewed(val watchedUntilPercentage: Int) : VideoEvent("video_viewed_$watchedUntilPercentage")
    /**
     * The name is always video_error, whatever the throwable; the cause is carried only in error.
     */
    data class Error(val error: Throwable) : VideoEvent("video_error")
}
