/*
 * Paged RecyclerView adapter that shows comment items and, while a load status other than SUCCESS
 * is set, one footer row after them. getItemViewType picks an audio or default row from each
 * item's media type, or a loader or retry footer from the status, and onCreateViewHolder maps
 * those types to holders wired with the constructor callbacks. setStatus, setCurrentUserId and
 * updateItem change the adapter's shared state and then send the matching notify call, so that
 * only the affected rows rebind.
 */
package nl.teltetro.ui.comments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di.Status
import nl.teltetro.app.R
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentType
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.ui.base.ActionViewHolder
import nl.teltetro.ui.base.LoaderViewHolder

class CommentAdapter(
    private val onPlayAudio: (media: CommentMediaItem) -> Unit,
    private val onSeekAudio: (seek: CommentMediaItem) -> Unit,
    private val onImageClicked: (caption: String?, url: String, mediaType: String) -> Unit,
    private val onDeleteClicked: (commentId: Long) -> Unit,
    private val onReportClicked: (commentId: Long, commentReportReason: CommentReportReason) -> Unit,
    private val onRetryClick: () -> Unit,
    private val onUrlClicked: (url: String?) -> Unit,
) : PagedListAdapter<CommentMediaItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Passed into every item bind; changing it through setCurrentUserId rebinds every row.
     */
    private var currentUserId: Int? = null
    private var status: Status? = null
    /**
     * Adapter position cached by updateItem for the item whose playback state last changed; -1
     * means none is cached.
     */
    private var playingPosition = -1

    private val footerCount: Int
        get() = if (hasFooter()) 1 else 0

    /**
     * The paged item count plus the footer, e.g. 20 comments with status LOADING gives 21.
     */
    override fun getItemCount(): Int = super.getItemCount() + footerCount

    override fun getItemViewType(position: Int): Int {
        // The footer is always the last position. Only LOADING and ERROR have footer types, so any
        // other status that makes hasFooter true throws.
        if (hasFooter() && position == itemCount - 1) {
            return when (status) {
                Status.LOADING -> TYPE_LOADER
                Status.ERROR -> TYPE_ACTION
                else -> throw IllegalArgumentException("Unsupported state $status")
            }
        }
        // COMMENT and REPLY share the same row types and differ only in whether the media is
        // audio. A null item or any other type throws.
        val item = getItem(position)
        return when (item?.comment?.type) {
            CommentType.COMMENT, CommentType.REPLY -> when {
                isAudio(item) -> TYPE_AUDIO
                else -> TYPE_DEFAULT
            }
            else -> throw IllegalArgumentException("Unsupported message type ${getItem(position)?.comment?.type}")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_DEFAULT -> CommentViewHolder2(
                LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false),
                onImageClicked,
                onDeleteClicked,
                onReportClicked,
                onUrlClicked,
            )
            TYPE_AUDIO -> CommentViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.comment_audio_item, parent, false),
                onPlayAudio,
                onSeekAudio,
                onDeleteClicked,
                onReportClicked,
            )
            TYPE_LOADER -> LoaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.timeline_item_loading_footer, parent, false),
            )
            TYPE_ACTION -> ActionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.timeline_item_error_footer, parent, false),
            )
            else -> throw IllegalArgumentException("Unsupported view type $viewType")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Audio holders get the whole item and default holders only its comment. The retry footer
        // just receives onRetryClick as its click listener.
        when (holder) {
            is CommentViewHolder -> holder.bind(getItem(position), currentUserId)
            is CommentViewHolder2 -> holder.bind(getItem(position)?.comment, currentUserId)
            is LoaderViewHolder -> holder.showLoader()
            is ActionViewHolder -> holder.clickListener = onRetryClick
            else -> throw IllegalArgumentException("Unsupported holder type ${holder.itemViewType}")
        }
    }

    /**
     * Compares footer presence before and after the change to send the smallest notify. It inserts
     * or removes the footer row, or changes it in place when the footer stays but its status
     * switches, e.g. from LOADING to ERROR.
     */
    fun setStatus(newStatus: Status) {
        val oldStatus = this.status
        val oldHasFooter = hasFooter()
        this.status = newStatus
        val newHasFooter = hasFooter()

        when {
            oldHasFooter != newHasFooter ->
                if (oldHasFooter) {
                    // super.getItemCount() leaves out the footer, so it equals the footer's index;
                    // e.g. 20 items put the footer at index 20.
                    notifyItemRemoved(super.getItemCount())
                } else {
                    notifyItemInserted(super.getItemCount())
                }
            newHasFooter && oldStatus != newStatus -> notifyItemChanged(itemCount - 1)
        }
    }

    fun setCurrentUserId(userId: Int?) {
        if (currentUserId != userId) {
            currentUserId = userId
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * Copies the playback state of the given item onto the matching item already in the list, then
     * refreshes that row. The cached playingPosition is reused while it is in range and holds the
     * same comment id. Otherwise the position is looked up by equality with indexOf and stays -1
     * if no match is found.
     */
    fun updateItem(item: CommentMediaItem?) {
        item?.comment?.let { comment ->
            if (playingPosition == -1 || playingPosition >= super.getItemCount() ||
                getItem(playingPosition)?.comment?.id != comment.id
            ) {
                playingPosition =
                    currentList?.indexOf(item) ?: -1
            }
            if (playingPosition > -1) {
                val old = getItem(playingPosition)
                // The state is written onto the listed object itself, and notifyItemChanged then
                // rebinds its row.
                old?.state = item.state
                notifyItemChanged(playingPosition)
            }
        }
    }

    /**
     * A null status, which holds until setStatus is first called, and SUCCESS both mean there is
     * no footer.
     */
    private fun hasFooter(): Boolean = status != null && status != Status.SUCCESS

    private fun isAudio(item: CommentMediaItem?): Boolean =
        item?.comment?.media?.type == MediaType.AUDIO.value

    companion object {
        private const val TYPE_DEFAULT = 0
        private const val TYPE_AUDIO = 1
        private const val TYPE_LOADER = 100
        private const val TYPE_ACTION = 101

        /**
         * Items match by comment id, so a changed comment keeps its row, while contents compare by
         * full equality, so any field change rebinds the row.
         */
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<CommentMediaItem>() {
                override fun areContentsTheSame(
                    oldItem: CommentMediaItem,
                    newItem: CommentMediaItem,
                ): Boolean = oldItem == newItem

                override fun areItemsTheSame(
                    oldItem: CommentMediaItem,
                    newItem: CommentMediaItem,
                ): Boolean = oldItem.comment?.id == newItem.comment?.id
            }
    }
}
