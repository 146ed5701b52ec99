/*
 * Converts a video event's fields into an Android Bundle. Only video_slot_type is always present,
 * defaulting to content; each other field is written when non-null, and a known duration also
 * yields a derived interval key.
 */
package nl.teltetro.analytics

import android.os.Bundle
import kotlin.math.roundToLong

data class AnalyticsVideoObject(
    private val videoId: String?,
    private val videoTitle: String?,
    private val videoDuration: Long? = null,
    private val videoPosition: Int? = null,
    private val videoSeekStartPosition: Int? = null,
    private val videoSeekDuration: Int? = null,
    private val videoSlotType: VideoSlotType = VideoSlotType.CONTENT,
    private val videoCreationDate: Long? = null,
    private val videoCreator: String? = null,
) {
    enum class VideoSlotType(val value: String) {
        CONTENT("content"),
        PREROLL("preroll"),
        MIDROLL("midroll"),
        POSTROLL("postroll")
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            videoId?.let {
                putString("video_id", it)
            }
            videoTitle?.let {
                putString("video_title", it)
            }
            videoDuration?.let {
                putLong("video_duration", it)
                // The interval is a tenth of the duration, rounded to the nearest whole number
                // with halves going up: 125 gives 12.5, stored as 13, and 94 gives 9.4, stored as
                // 9.
                val intervalDuration = it.toDouble() / 10
                putLong("video_interval_duration", intervalDuration.roundToLong())
            }
            videoPosition?.let {
                putInt("video_position", it)
            }
            videoSeekStartPosition?.let {
                putInt("video_seek_start_position", it)
            }
            videoSeekDuration?.let {
                putInt("video_seek_duration", it)
            }
            // Written even for plain content, so every bundle carries a slot type.
            putString("video_slot_type", videoSlotType.value)
            videoCreationDate?.let {
                putLong("video_creation_date", it)
            }
            videoCreator?.let {
                putString("video_creator", it)
            }
        }
    }

    companion object
}
