/*
 * Packs one player state into an Android Bundle. toBundle stamps the current time in milliseconds
 * when it runs, so two calls on the same object give different player_timestamp values. The
 * companion builds the kind of id passed in as sessionId, and casting, volume and session id are
 * always written.
 */
package nl.teltetro.analytics

import android.os.Bundle

data class AnalyticsPlayerObject(
    private val sessionId: String,
    private val casting: Boolean = false,
    private val fullscreen: Boolean?,
    private val volume: Double,
    private val playbackDevice: PlaybackDevice?,
    private val errorId: Int? = null,
    private val errorMessage: String? = null
) {
    /**
     * Only name reaches the bundle: the four objects return their fixed strings, and Custom
     * returns whatever string it was built with.
     */
    sealed class PlaybackDevice(private val value: String) {
        open val name: String
            get() = value

        object Headphones : PlaybackDevice("headphones")
        object Bluetooth : PlaybackDevice("bluetooth")
        object Tv : PlaybackDevice("tv")
        object Speaker : PlaybackDevice("speaker")
        data class Custom(val value: String) : PlaybackDevice(value) {
            override val name: String
                get() = value
        }
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("player_session_id", sessionId)
            putBoolean("player_casting", casting)
            fullscreen?.let {
                putBoolean("player_fullscreen", it)
            }
            putDouble("player_volume", volume)
            playbackDevice?.let {
                putString("player_playback_device", it.name)
            }
            errorId?.let {
                putInt("player_error_id", it)
            }
            errorMessage?.let {
                putString("player_error_message", it)
            }
            putLong("player_timestamp", System.currentTimeMillis())
        }
    }

    companion object {
        /**
         * Yields 32 characters drawn uniformly from the 62 letters and digits, then a dot, then
         * epoch milliseconds.
         */
        fun createSessionId(): String {
            return "${(1..32).map { "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"[(0..61).random()] }.joinToString("")}.${System.currentTimeMillis()}"
        }
    }

}
