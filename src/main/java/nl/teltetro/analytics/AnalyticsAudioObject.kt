package nl.teltetro.analytics

import android.os.Bundle

data class AnalyticsAudioObject(
    private val streamUrl: String,
    private val selectorCode: String,
    private val trackTitle: String,
    private val contentType: ContentType = ContentType.AUDIO,
    private val artistName: String,
    private val artistId: Int?,
    private val channelTitle: String,
    private val programTitle: String? = null,
) {
    /**
     * Null artistId and programTitle are left out of the bundle instead of written as null. The
     * radio station key is always "teltetro_nl", whatever the channel.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("audio_stream_url", streamUrl)
            putString("audio_selector_code", selectorCode)
            putString("audio_track_title", trackTitle)
            putString("content_type", contentType.value)
            putString("audio_artist_name", artistName)

            artistId?.let { putInt("audio_artist_id", it) }
            putString("audio_radio_station", "teltetro_nl")
            putString("audio_radio_channel", channelTitle)
            programTitle?.let { putString("audio_program_title", it) }
        }
    }

    companion object
}
