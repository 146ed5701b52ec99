/*
 * Holds one comment or reply: author, timestamp, target content id, optional text, nested replies
 * and media.
 */
package nl.teltetro.data.comments

import nl.teltetro.data.message.api.MediaResponse

data class CommentItem(
    val id: Long,
    val from: CommentFrom,
    val commentedAt: Long,
    val contentId: Int,
    val text: String?,
    val replies: List<CommentItemResponse>?,
    val media: MediaResponse?,
    val type: CommentType
)
