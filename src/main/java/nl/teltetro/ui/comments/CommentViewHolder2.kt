/*
 * Binds a comment row with the author name and avatar, the text with optional clickable links, a
 * timestamp, and a thumbnail that can carry a video overlay and duration. bind copies per-comment
 * data into two click listeners that are created once per holder, so image taps and the overflow
 * menu act on the comment bound last. The overflow menu offers delete when the current user wrote
 * the comment and the three report reasons otherwise, and it passes the comment id to the
 * constructor callbacks.
 */
package nl.teltetro.ui.comments

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.formatMinutesSeconds
import app.util.prettyTimeSpannable
import app.util.setTextWithClickableUrls
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.comments.CommentItem
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentType
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.ui.base.QImageView

class CommentViewHolder2(
    itemView: View,
    private val imageClickCallback: (caption: String?, url: String, mediaType: String) -> Unit,
    private val deleteCommentCallback: (commentId: Long) -> Unit,
    private val reportCommentCallback: (commentId: Long, commentReportReason: CommentReportReason) -> Unit,
    private val urlClickCallback: (url: String?) -> Unit,
) : RecyclerView.ViewHolder(itemView) {

    private val senderName: TextView = itemView.findViewById(ResourceIds.senderName)
    private val avatar: CircleImageView = itemView.findViewById(ResourceIds.avatar)
    private val overflowIcon: ImageView = itemView.findViewById(ResourceIds.overflowIcon)

    private val reactionSpacing: Space = itemView.findViewById(ResourceIds.reactionSpacing)

    private val text: TextView = itemView.findViewById(ResourceIds.text)
    private val image: QImageView = itemView.findViewById(ResourceIds.image)

    private val timestamp: TextView = itemView.findViewById(ResourceIds.timestamp)
    private val videoOverlay: FrameLayout = itemView.findViewById(ResourceIds.videoOverlay)
    private val videoDuration: TextView = itemView.findViewById(ResourceIds.videoDuration)

    /**
     * Both listeners are created once and reused across binds; bind overwrites their fields each
     * time.
     */
    private val imageClickListener = ImageClickListener()
    private val overflowMenuListener = OverflowMenuListener()

    /**
     * Each color is resolved on first use and then cached for later binds.
     */
    private val darkGreyColor by lazy { ContextCompat.getColor(itemView.context, R.color.qDarkGrey) }
    private val redColor by lazy { ContextCompat.getColor(itemView.context, R.color.qRed) }

    init {
        image.setOnClickListener(imageClickListener)
        overflowIcon.setOnClickListener(overflowMenuListener)
    }

    /**
     * A null comment does nothing, so the views keep their previous binding. The visibility of
     * each view is set on every call because holders are recycled between comments.
     */
    fun bind(comment: CommentItem?, currentUserId: Int?) {
        comment?.let {
            // COMMENT rows show the overflow menu, a grey name and the user placeholder. Every
            // other type, such as REPLY, hides the menu, adds the reaction spacing, and uses a red
            // name and the studio placeholder.
            val avatarPlaceholderResId =
                when (comment.type) {
                    CommentType.COMMENT -> {
                        reactionSpacing.visibility = View.GONE
                        overflowIcon.visibility = View.VISIBLE
                        senderName.setTextColor(darkGreyColor)
                        R.drawable.avatar_user_placeholder
                    }
                    else -> {
                        reactionSpacing.visibility = View.VISIBLE
                        overflowIcon.visibility = View.GONE
                        senderName.setTextColor(redColor)
                        R.drawable.avatar_studio_placeholder
                    }
                }

            bindText(comment, currentUserId)

            text.visibility =
                if (comment.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            timestamp.text = comment.commentedAt.prettyTimeSpannable(itemView.context)
            // A negative commentedAt hides the timestamp, although its text is still set above.
            timestamp.visibility = if (comment.commentedAt < 0) View.GONE else View.VISIBLE
            senderName.text = comment.from.name

            senderName.visibility = if (comment.from.name.isNotEmpty()) View.VISIBLE else View.GONE
            Picasso.get()
                .load(comment.from.image)
                .placeholder(avatarPlaceholderResId)
                .into(avatar)

            val media = comment.media

            val imageUrl = media?.thumbUrl
            // The image shows whenever a thumbnail exists, but the click target is only set
            // when a full media URL exists too; otherwise it is cleared.
            if (!imageUrl.isNullOrEmpty()) {
                if (!media?.mediaUrl.isNullOrEmpty()) {
                    imageClickListener.setCaption(comment.text)
                    imageClickListener.setUrl(media?.mediaUrl)
                    imageClickListener.setMediaType(media?.type ?: "")
                } else {
                    // A null url turns taps into no-ops, even though the thumbnail still shows.
                    imageClickListener.setUrl(null)
                }

                val width = media?.width
                val height = media?.height

                // The ratio is height divided by width; e.g. width 1920 and height 1080 give
                // 0.5625.
                if (width != null && height != null) {
                    image.setAspectRatio(height.toFloat() / width)
                }

                Picasso.get()
                    .load(imageUrl)
                    .into(image)
                image.visibility = View.VISIBLE
            } else {
                image.visibility = View.GONE
            }

            // The overlay follows only the media type, not whether a thumbnail is shown.
            videoOverlay.visibility = if (isVideo(media?.type)) View.VISIBLE else View.GONE

            overflowMenuListener.setComment(comment)
            overflowMenuListener.setCurrentUserId(currentUserId)

            // The duration text is written only for video rows, formatted as minutes and seconds.
            if (isVideo(media?.type)) {
                videoDuration.text = media?.duration?.formatMinutesSeconds()
            }
        }
    }

    /**
     * Links become clickable only in the current user's own comments and in replies, and all other
     * text is set plain. A null currentUserId never matches, so when no user is set only replies
     * get links.
     */
    private fun bindText(comment: CommentItem?, currentUserId: Int?) {
        val isCommentFromCurrentUser = currentUserId != null && comment?.from?.profileId == currentUserId
        val isReply = comment?.type == CommentType.REPLY

        when {
            isCommentFromCurrentUser || isReply -> text.setTextWithClickableUrls(comment?.text ?: "", urlClickCallback)
            else -> {
                text.text = comment?.text
            }
        }
    }

    /**
     * Compares the raw media type string with the VIDEO value.
     */
    private fun isVideo(s: String?): Boolean = s == MediaType.VIDEO.value

    /**
     * Holds the target of the last bound thumbnail. A tap reports the caption, url and media type
     * only when a url is set.
     */
    private inner class ImageClickListener : View.OnClickListener {
        private var caption: String? = null
        private var url: String? = null
        private var mediaType: String = ""

        override fun onClick(view: View) {
            url?.let { imageClickCallback(caption, it, mediaType) }
        }

        fun setMediaType(mediaType: String) {
            this.mediaType = mediaType
        }

        fun setUrl(url: String?) {
            this.url = url
        }

        fun setCaption(caption: String?) {
            this.caption = caption
        }
    }

    /**
     * Keeps the last bound comment and user id, so the popup is built when the icon is tapped
     * rather than during bind.
     */
    internal inner class OverflowMenuListener : View.OnClickListener {
        private var comment: CommentItem? = null
        private var currentUserId: Int? = null

        override fun onClick(view: View) {
            val comment = comment
            if (comment != null) {
                PopupMenu(itemView.context, overflowIcon).run {
                    // Own comments get only the delete menu. Anyone else's comment, including when
                    // no user id is known, gets the report menu.
                    if (currentUserId != null && currentUserId == comment.from.profileId) {
                        menuInflater.inflate(R.menu.comment_overflow_delete, menu)
                    } else {
                        menuInflater.inflate(R.menu.comment_overflow_report, menu)
                    }

                    setOnMenuItemClickListener(
                        object : PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem): Boolean {
                                // Each menu item id maps to one callback with the comment id
                                // captured when the menu opened, and an unknown id throws.
                                when (item.itemId) {
                                    R.id.menuCommentDelete -> deleteCommentCallback(comment.id)

                                    R.id.menuReportSpam ->
                                        reportCommentCallback(comment.id, CommentReportReason.SPAM)

                                    R.id.menuReportAnnoying ->
                                        reportCommentCallback(comment.id, CommentReportReason.ANNOYING)

                                    R.id.menuReportInappropriate ->
                                        reportCommentCallback(comment.id, CommentReportReason.INAPPROPRIATE)

                                    else -> throw IllegalStateException(
                                        "Menu item not found: ${item.itemId}",
                                    )
                                }
                                // Returning true marks the click as handled.
                                return true
                            }
                        },
                    )
                    show()
                }
            }
        }

        fun setComment(comment: CommentItem?) {
            this.comment = comment
        }

        fun setCurrentUserId(userId: Int?) {
            currentUserId = userId
        }
    }
}
