/*
 * Describes a message as an Android Bundle: message_type is always written from the nested enum's
 * lowercase value, while id, title and length appear only when non-null.
 */
package nl.teltetro.analytics

import android.os.Bundle

data class AnalyticsMessagesObject(
    private val messageId: String?,
    private val messageTitle: String? = null,
    private val messageType: MessageType,
    private val messageLength: Long? = null,
) {
    /**
     * Each constant's value is the exact string written under message_type.
     */
    enum class MessageType(val value: String) {
        TEXT("text"),
        AUDIO("audio"),
        PICTURE("picture"),
        VIDEO("video")
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            messageId?.let { putString("message_id", it) }
            messageTitle?.let { putString("message_title", it) }
            putString("message_type", messageType.value)
            messageLength?.let { putLong("message_length", it) }
        }
    }

    companion object
}
