/*
 * Binds one playable comment row in a RecyclerView: sender name, avatar, timestamp, total duration
 * and player controls driven by the item's playback state. The three listeners are made once per
 * holder and pointed at the current item on each bind, so taps and drags act on whatever item was
 * bound last. Playback runs outside this class. Play taps and user seeks go to the callbacks, and
 * the item is expected to be rebound with new state. The seeking flag keeps those rebinds from
 * moving the thumb while the user drags.
 */
package nl.teltetro.ui.comments

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.ErrorState
import app.util.formatMillisAsTime
import app.util.formatMinutesSeconds
import app.util.prettyTimeSpannable
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.comments.CommentItem
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentType

/**
 * onDeleteComment and onReportComment receive the comment id. The media callbacks receive the
 * whole item.
 */
class CommentViewHolder(
    itemView: View,
    private val onPlayButtonCallback: (CommentMediaItem) -> Unit,
    private val onSeekBarCallback: (CommentMediaItem) -> Unit,
    private val onDeleteComment: (Long) -> Unit,
    private val onReportComment: (Long, CommentReportReason) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    // Views
    private val senderName: TextView = itemView.findViewById(ResourceIds.senderName)
    private val avatarImage: CircleImageView = itemView.findViewById(ResourceIds.senderAvatar)
    private val overflowIcon: ImageView = itemView.findViewById(ResourceIds.overflowIcon)

    /**
     * Shown in place of the overflow icon for any comment whose type is not COMMENT.
     */
    private val reactionSpacing: Space = itemView.findViewById(ResourceIds.reactionSpacing)

    private val playButton: ImageView = itemView.findViewById(ResourceIds.playButton)
    private val seekBar: SeekBar = itemView.findViewById(ResourceIds.seekBar)
    private val timestamp: TextView = itemView.findViewById(ResourceIds.timestamp)
    private val timerDuration: TextView = itemView.findViewById(ResourceIds.timerDuration)
    private val timerTotal: TextView = itemView.findViewById(ResourceIds.timerTotal)

    // State
    private var seeking = false

    // Listeners
    private val playListener = PlayClickListener()
    private val seekListener = SeekChangeListener()
    private val overflowListener = OverflowListener()

    // Colors
    private val darkGreyColor by lazy { ContextCompat.getColor(itemView.context, R.color.qDarkGrey) }
    /**
     * Resolved on first use and reused across binds of this holder.
     */
    private val redColor by lazy { ContextCompat.getColor(itemView.context, R.color.qRed) }

    /**
     * Listeners are attached once. bind only changes which item they act on.
     */
    init {
        playButton.setOnClickListener(playListener)
        seekBar.setOnSeekBarChangeListener(seekListener)
        overflowIcon.setOnClickListener(overflowListener)
    }

    /**
     * A null item returns early and leaves the views showing the previously bound item.
     */
    fun bind(comment: CommentMediaItem?, myProfileId: Int?) {
        if (comment == null) return

        @ColorInt val colorNameRes: Int
        @DrawableRes val avatarPlaceholderRes: Int
        // COMMENT gets a grey name, the user placeholder and the overflow menu. Any other type,
        // including a null inner comment, gets a red name, the studio placeholder and the spacer.
        if (comment.comment?.type == CommentType.COMMENT) {
            reactionSpacing.visibility = View.GONE
            overflowIcon.visibility = View.VISIBLE
            colorNameRes = darkGreyColor
            avatarPlaceholderRes = R.drawable.avatar_user_placeholder
        } else {
            reactionSpacing.visibility = View.VISIBLE
            overflowIcon.visibility = View.GONE
            colorNameRes = redColor
            avatarPlaceholderRes = R.drawable.avatar_studio_placeholder
        }
        timestamp.text = comment.comment?.commentedAt?.let { it.prettyTimeSpannable(itemView.context) }
        comment.comment?.also {
            // A negative commentedAt hides the timestamp. When the inner comment is null,
            // visibility stays as the previous bind left it.
            timestamp.visibility = if(it.commentedAt >= 0) View.VISIBLE else View.GONE
        }
        senderName.text = comment.comment?.from?.name
        // Read back from the view, so both a null and an empty name hide the label.
        senderName.visibility = if (senderName.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        senderName.setTextColor(colorNameRes)

        // Picasso's into on a recycled ImageView replaces any pending load for the previous item.
        Picasso.get()
            .load(comment.comment?.from?.image)
            .placeholder(avatarPlaceholderRes)
            .resizeDimen(R.dimen.message_bubble_sender_icon_size, R.dimen.message_bubble_sender_icon_size)
            .centerCrop()
            .into(avatarImage)

        playListener.setComment(comment)
        seekListener.setComment(comment)
        overflowListener.setComment(comment.comment)
        // Compared against the sender's profileId when the overflow menu opens.
        overflowListener.setUserId(myProfileId)

        timerTotal.text = comment.comment?.media?.duration?.formatMinutesSeconds()

        // IdleState is matched by equality and the others by type. Any other state leaves the
        // controls as they were.
        val state = comment.state
        when {
            state == IdleState -> showIdle()
            state is PlayingState -> showPlaying(comment)
            state is PausedState -> showPaused(comment)
            // An error state re-sends the item to the play callback during binding, without a tap.
            state is ErrorState -> dispatchPlay(comment)
        }
    }

    private fun dispatchPlay(comment: CommentMediaItem) {
        onPlayButtonCallback(comment)
    }

    /**
     * Only progress and elapsed text are reset. The seek bar max keeps its last value.
     */
    private fun showIdle() {
        playButton.setImageResource(R.drawable.messages_play_button)
        seekBar.progress = 0
        timerDuration.text = 0.formatMillisAsTime()
    }

    private fun showPaused(comment: CommentMediaItem) {
        playButton.setImageResource(R.drawable.messages_play_button)
        val pausedState = comment.state as PausedState
        seekBar.max = pausedState.duration
        // Setting progress in code fires onProgressChanged with fromUser false, which updates the
        // elapsed text but not the callback.
        seekBar.progress = pausedState.progress
    }

    private fun showPlaying(comment: CommentMediaItem) {
        when (val state = comment.state) {
            is PlayingState -> {
                playButton.setImageResource(R.drawable.messages_pause_button)
                // Written only when it changes.
                if (seekBar.max != state.duration) seekBar.max = state.duration
                // Skipped while the user drags, and also for progress 0, so a zero update keeps
                // the thumb where it was.
                if (!seeking) {
                    val playingState = comment.state as PlayingState
                    if (playingState.progress > 0) {
                        seekBar.progress = playingState.progress
                    }
                }
            }
            else -> {
                // this really should not happen
            }
        }
    }

    // Listeners
    private inner class PlayClickListener : View.OnClickListener {
        private var comment: CommentMediaItem? = null

        fun setComment(comment: CommentMediaItem?) {
            this.comment = comment
        }

        /**
         * Does nothing until an item has been bound.
         */
        override fun onClick(v: View) {
            comment?.also { dispatchPlay(it) }
        }
    }

    private inner class SeekChangeListener : SeekBar.OnSeekBarChangeListener {
        private var comment: CommentMediaItem? = null

        fun setComment(comment: CommentMediaItem?) {
            this.comment = comment
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Runs for every change, programmatic ones included, so the elapsed text follows state
            // updates too.
            timerDuration.text = progress.formatMillisAsTime()
            // Only user drags write back into the item. For example, dragging to 30000 while
            // paused sets state.progress to 30000 and then passes the item to onSeekBarCallback.
            // In idle or error state, a drag changes only the text.
            if (fromUser) {
                val comment: CommentMediaItem? = comment
                val state = comment?.state
                if (comment != null && state is PlayingState) {
                    state.progress = progress
                    onSeekBarCallback(comment)
                } else if (comment != null && state is PausedState) {
                    state.progress = progress
                    onSeekBarCallback(comment)
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Read by showPlaying to skip progress updates until the touch ends.
            seeking = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
        }
    }

    inner class OverflowListener : View.OnClickListener {
        private var comment: CommentItem? = null
        private var userId: Int? = null

        fun setComment(comment: CommentItem?) {
            this.comment = comment
        }

        fun setUserId(userId: Int?) {
            this.userId = userId
        }

        override fun onClick(v: View) {
            comment?.also { comment ->
                val popup = PopupMenu(itemView.context, overflowIcon)
                // The delete menu appears only when userId is non-null and equals the sender's
                // profileId, so user 7 viewing a comment from profile 7 gets delete. A null userId
                // always gets the report menu.
                val menuRes = if (userId != null && userId == comment.from?.profileId) R.menu.comment_overflow_delete else R.menu.comment_overflow_report
                popup.menuInflater.inflate(menuRes, popup.menu)
                // Each report item maps to one reason. An unexpected id throws
                // IllegalStateException through error(). Returning true marks the click as
                // handled.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menuReportSpam -> {
                            onReportComment(comment.id, CommentReportReason.SPAM)
                        }
                        R.id.menuReportAnnoying -> {
                            onReportComment(comment.id, CommentReportReason.ANNOYING)
                        }
                        R.id.menuReportInappropriate -> {
                            onReportComment(comment.id, CommentReportReason.INAPPROPRIATE)
                        }
                        R.id.menuCommentDelete -> {
                            onDeleteComment(comment.id)
                        }
                        else -> error("Menu item not found: ${item.itemId}")
                    }
                    true
                }
                popup.show()
            }
        }
    }
}
