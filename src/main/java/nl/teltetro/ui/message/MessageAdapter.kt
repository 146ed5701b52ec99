/*
 * Shows a paged chat list in a RecyclerView. Each message gets a row type from its message type
 * and whether its media type is audio, and an optional footer row after the paged items shows a
 * loader or a retry action. setStatus decides whether the footer exists and sends the matching
 * insert, remove or change notification. getItemCount and getItemViewType add that footer on top
 * of the paged count. updatePlayingMessage copies a playback state onto the matching list item and
 * rebinds that row. status and playingIndex live in the companion object, so every adapter
 * instance shares them.
 */
package nl.teltetro.ui.message

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di.Status
import app.chat.state.MessageItem
import nl.teltetro.app.R
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.data.message.api.MessageType
import nl.teltetro.ui.base.ActionViewHolder
import nl.teltetro.ui.base.LoaderViewHolder

class MessageAdapter(
        private val onPlayAudio: (MessageItem) -> Unit,
        private val onSeekAudio: (MessageItem) -> Unit,
        private val onImageClicked: (thumbnailUrl: String?, mediaUrl: String, mediaType: String) -> Unit,
        private val onRetryClick: () -> Unit,
        private val onOnboardingMessageClicked: () -> Unit,
        private val onUrlClicked: (url: String) -> Unit
) : PagedListAdapter<MessageItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {

        /**
         * Null until the first setStatus, which means no footer.
         */
        private var status: Status? = null
        private var playingIndex = -1
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageItem>() {

            // Relies on MessageItem's equals to decide whether a row needs rebinding.
            override fun areContentsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean = oldItem == newItem

            // Identity is the message id, so two items whose message is null count as the same
            // item.
            override fun areItemsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean = oldItem.message?.id == newItem.message?.id
        }
    }

    private fun footerCount() = if (hasFooter()) 1 else 0

    /**
     * Once status is set, any value except SUCCESS adds one footer row.
     */
    private fun hasFooter() = status != null && status != Status.SUCCESS

    private fun isAudioMessage(msg: MessageItem): Boolean = msg.message?.mediaType == MediaType.AUDIO.value

    fun setStatus(newStatus: Status) {
        val oldStatus = status
        // The footer state is read before status is replaced, so it can be compared with the state
        // after.
        val hadFooter = hasFooter()
        status = newStatus

        val hasFooter = hasFooter()
        if (hadFooter != hasFooter) {
            if (hadFooter) {
                // The footer sits right after the paged items. With 20 items it is at position 20,
                // which is what super.getItemCount() returns.
                notifyItemRemoved(super.getItemCount())
            }
            else {
                notifyItemInserted(super.getItemCount())
            }
        }
        else if (hasFooter && oldStatus != newStatus) {
            // The footer stays but its status changed, e.g. LOADING to ERROR. Rebinding the last
            // position lets getItemViewType switch it from type 100 to 101.
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun getItemCount(): Int = super.getItemCount() + footerCount()

    override fun getItemViewType(position: Int): Int {
        // The footer only supports LOADING (100) and ERROR (101); any other non-SUCCESS status
        // throws here.
        return if (hasFooter() && position == itemCount - 1)
            when (status) {
                Status.LOADING -> 100
                Status.ERROR -> 101
                else -> throw IllegalArgumentException("Unsupported state $status")
            }
        else {
            val item = getItem(position)
            when (item?.message?.type) {
                // Audio messages get their own types: member messages become 3 instead of 0,
                // replies 4 instead of 1. A null or unknown type throws.
                MessageType.MEMBER_MESSAGE.name -> if (isAudioMessage(item!!)) 3 else 0
                MessageType.REPLY.name -> if (isAudioMessage(item!!)) 4 else 1
                MessageType.ONBOARDING.name -> 5
                MessageType.LOADING.name -> 2
                else -> throw IllegalArgumentException("Unsupported message type ${getItem(position)?.message?.type}")
            }
        }
    }

    /**
     * The cached playingIndex is kept when the item there still has the same message id. Otherwise
     * the item is searched for with indexOf, which uses equals. If it is not found, the index
     * becomes -1 and no row is refreshed.
     */
    fun updatePlayingMessage(item: MessageItem?) {
        if (item != null && item.message != null) {
            // The bounds check uses the paged count, so the footer position is never taken as a
            // message.
            if (playingIndex != -1 && playingIndex < super.getItemCount()) {
                val playingMessage =  getItem(playingIndex)
                if (playingMessage?.message?.id != item.message.id) {
                    playingIndex = currentList?.indexOf(item) ?: -1
                }
            }
            else {
                playingIndex = currentList?.indexOf(item) ?: -1
            }
            if (playingIndex > -1) {
                // The new state is stored on the list's own item before the rebind. The holder
                // then reads it from there.
                getItem(playingIndex)?.state = item.state
                notifyItemChanged(playingIndex)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageViewHolder) {
            holder.bind(getItem(position)?.message)
        }
        else if (holder is ImageMessageViewHolder) {
            holder.bind(getItem(position)?.message)
        }
        else if (holder is TextMessageViewHolder) {
            // Only the row at position 0 gets the flag as true.
            holder.bind(getItem(position)?.message, position == 0)
        }
        else if (holder is EmptyViewHolder) {
            // Nothing to bind
        } else if (holder is PlayerViewHolder) {
            holder.bind(getItem(position))
        } else if (holder is AudioMessageViewHolder) {
            holder.bind(getItem(position))
        }
        else if (holder is LoaderViewHolder) {
            holder.showLoader()
        }
        else if (holder is ActionViewHolder) {
            // The retry footer gets only the click callback. It has no data to bind.
            holder.clickListener = onRetryClick
        }
        else {
            throw IllegalArgumentException("Unsupported holder type " + holder.itemViewType)
        }
    }

    /**
     * These view type numbers must match the ones getItemViewType returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_self_list_item, parent, false)
            MessageViewHolder(itemView, onImageClicked, onUrlClicked)
        }
        1 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_other_list_item, parent, false)
            ImageMessageViewHolder(itemView, onImageClicked, onUrlClicked)
        }
        2 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_self_loader_list_item, parent, false)
            EmptyViewHolder(itemView)
        }
        3 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_audio_self_list_item, parent, false)
            PlayerViewHolder(itemView, onPlayAudio, onSeekAudio)
        }
        4 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_audio_other_list_item, parent, false)
            AudioMessageViewHolder(itemView, onPlayAudio, onSeekAudio, onOnboardingMessageClicked)
        }
        5 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.message_other_list_item, parent, false)
            // Onboarding rows reuse the layout of replies from others but get a text holder.
            TextMessageViewHolder(itemView, onOnboardingMessageClicked)
        }
        100 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.timeline_item_loading_footer, parent, false)
            LoaderViewHolder(itemView)
        }
        101 -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.timeline_item_error_footer, parent, false)
            ActionViewHolder(itemView)
        }
        else -> throw IllegalArgumentException("Unsupported view type " + viewType)
    }
}
