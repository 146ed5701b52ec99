/*
 * Describes what a user sends in chat: either plain text or a media file ready for upload. Media
 * variants carry the OkHttp request body, the file name and the source uri. They override the
 * parent's properties so that data-class equality and copy include them. Image and video add a
 * caption and a size, and audio and video add a duration.
 */
package app.chat.model

import android.net.Uri
import okhttp3.RequestBody

sealed class MessageContent {

    sealed class MediaMessage(
        open val requestBody: RequestBody,
        open val fileName: String,
        open val uri: Uri
    ) : MessageContent() {

        data class AudioMessage(
            override val requestBody: RequestBody,
            override val fileName: String,
            override val uri: Uri,
            val mediaDuration: Double?
        ) : MediaMessage(requestBody, fileName, uri)

        data class ImageMessage(
            override val requestBody: RequestBody,
            override val fileName: String,
            override val uri: Uri,
            val text: String?,
            val imageWidth: Int?,
            val imageHeight: Int?
        ) : MediaMessage(requestBody, fileName, uri)

        data class VideoMessage(
            override val requestBody: RequestBody,
            override val fileName: String,
            override val uri: Uri,
            val text: String?,
            val imageWidth: Int?,
            val imageHeight: Int?,
            val mediaDuration: Double?
        ) : MediaMessage(requestBody, fileName, uri)
    }

    /**
     * Text defaults to null, so a message with no text can be built.
     */
    data class TextMessage(val text: String? = null) : MessageContent()
}
