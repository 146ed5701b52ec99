package nl.teltetro.analytics.adjust

/**
 * Holds the Adjust app token and optional per-event tokens; a null event token turns off tracking
 * for that event.
 */
data class QAdjustConfig(
    val appToken: String,
    val loginEventToken: String?,
    val messageEventToken: String?,
    val startAudioEventToken: String?,
    val stopAudioEventToken: String?
)
