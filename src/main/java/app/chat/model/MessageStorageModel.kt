/*
 * Flat storage row for a chat message, with nullable columns for text, media links, dimensions,
 * duration and sender. The type column holds a MessageType enum name, the same form as the default
 * argument of MessageDao.clearByType. The mediaType column holds a MediaType value string.
 * Companion factories build member messages for each kind of content, filling only the columns
 * that kind uses and leaving the rest null.
 */
package app.chat.model

import nl.teltetro.data.message.api.MediaType
import nl.teltetro.data.message.api.MessageType

data class MessageStorageModel(
    val id: String,
    val sentAt: Long,
    val type: String,
    val message: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val thumbUrl: String? = null,
    val mediaDuration: Double? = null,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
    val senderName: String? = null,
    val senderIcon: String? = null
) {
    companion object {
        /**
         * Audio rows carry no text, thumbnail or dimensions, only the url and the duration.
         */
        fun audioMessage(
            id: String,
            sentAt: Long,
            mediaUrl: String?,
            mediaDuration: Double?
        ): MessageStorageModel =
            MessageStorageModel(
                id = id,
                sentAt = sentAt,
                type = MessageType.MEMBER_MESSAGE.name,
                mediaUrl = mediaUrl,
                mediaType = MediaType.AUDIO.value,
                mediaDuration = mediaDuration
            )

        /**
         * Image rows have no duration, and message holds the optional caption.
         */
        fun imageMessage(
            id: String,
            sentAt: Long,
            mediaUrl: String?,
            thumbUrl: String?,
            imageWidth: Int?,
            imageHeight: Int?,
            message: String?
        ): MessageStorageModel =
            MessageStorageModel(
                id = id,
                sentAt = sentAt,
                type = MessageType.MEMBER_MESSAGE.name,
                mediaUrl = mediaUrl,
                thumbUrl = thumbUrl,
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                message = message,
                mediaType = MediaType.IMAGE.value
            )

        /**
         * Text rows leave mediaType null, which sets them apart from media rows.
         */
        fun textMessage(
            id: String,
            sentAt: Long,
            message: String?
        ): MessageStorageModel = MessageStorageModel(
            id = id,
            sentAt = sentAt,
            type = MessageType.MEMBER_MESSAGE.name,
            message = message
        )

        /**
         * Video rows are the only kind that fill every media column: url, thumbnail, dimensions
         * and duration.
         */
        fun videoMessage(
            id: String,
            sentAt: Long,
            mediaUrl: String?,
            thumbUrl: String?,
            imageWidth: Int?,
            imageHeight: Int?,
            mediaDuration: Double?,
            message: String?
        ): MessageStorageModel =
            MessageStorageModel(
                id = id,
                sentAt = sentAt,
                type = MessageType.MEMBER_MESSAGE.name,
                mediaUrl = mediaUrl,
                thumbUrl = thumbUrl,
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                mediaDuration = mediaDuration,
                message = message,
                mediaType = MediaType.VIDEO.value
            )
    }
}
