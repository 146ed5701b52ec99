/*
 * Binds one audio message row in a chat list: send time, sender name and avatar, total duration,
 * and a play button and seek bar that follow the item's playback state. bind hands the current
 * MessageItem to two listener objects that live as long as the holder, so taps and drags report
 * the last bound item to the callbacks. For user drags, the seek listener writes the new position
 * into a PlayingState or PausedState and then calls the seek callback. isSeeking is shared between
 * the drag listener and showPlayingState, so playback updates do not move the thumb during a drag.
 */
package nl.teltetro.ui.message

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.chat.state.MessageItem
import app.util.formatMillisAsTime
import app.util.formatMinutesSeconds
import app.util.prettyTimeWithColor
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds

class AudioMessageViewHolder(itemView: View,
                             private val onPlayButtonCallback: (MessageItem) -> Unit,
                             private val onSeekBarCallback: (MessageItem) -> Unit,
                             onClick: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {
    private val playButton = itemView.findViewById<ImageView>(ResourceIds.playButton)
    private val seekBar = itemView.findViewById<SeekBar>(ResourceIds.seekBar)
    private val timestamp = itemView.findViewById<TextView>(ResourceIds.timestamp)
    private val timerDuration = itemView.findViewById<TextView>(ResourceIds.timerDuration)
    private val timerTotal = itemView.findViewById<TextView>(ResourceIds.timerTotal)
    private val senderName = itemView.findViewById<TextView>(ResourceIds.senderName)
    private val avatar = itemView.findViewById<CircleImageView>(ResourceIds.senderIcon)

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    private var isSeeking = false
    /**
     * Rewritten on every bind and read at click time, so the row click follows the latest bind.
     */
    private var clickEnabled = false

    /**
     * Each is created once per holder and registered in init. bind only swaps their message, so a
     * recycled row reports its newly bound item.
     */
    private val clickListener = ClickListener()
    private val seekListener = SeekListener()

    private inner class ClickListener : View.OnClickListener {
        private var message: MessageItem? = null

        fun setMessage(message: MessageItem?) {
            this.message = message
        }

        override fun onClick(view: View) {
            // Does nothing until bind has passed a non-null item. A later bind(null) keeps the
            // previous item.
            message?.let(onPlayButtonCallback)
        }
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener {
        private var message: MessageItem? = null

        fun setMessage(message: MessageItem?) {
            this.message = message
        }

        override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Runs for programmatic changes too, so the elapsed label always matches
            // seekBar.progress.
            timerDuration.text = progress.formatMillisAsTime()
            // Only user drags write back. Progress set by bind does not call onSeekBarCallback.
            if (fromUser) {
                val state = message?.state
                if (state is PlayingState) {
                    // The state object belonging to the item is changed in place, so the callback
                    // receives the item with the new position. Drags in any other state only move
                    // the label.
                    state.progress = progress
                    message?.let(onSeekBarCallback)
                } else if (state is PausedState) {
                    state.progress = progress
                    message?.let(onSeekBarCallback)
                }
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar?) {
            isSeeking = true
        }

        override fun onStopTrackingTouch(bar: SeekBar?) {
            isSeeking = false
        }
    }

    init {
        playButton.setOnClickListener(clickListener)
        seekBar.setOnSeekBarChangeListener(seekListener)
        // The row listener is installed only when onClick is given. Clicks are ignored while
        // clickEnabled is false.
        onClick?.let { onClickFun ->
            itemView.setOnClickListener {
                if (clickEnabled) {
                    onClickFun()
                }
            }
        }
    }

    /**
     * Used for ErrorState in bind. It calls the play callback during binding, not on a tap.
     */
    private fun dispatchPlay(message: MessageItem) {
        onPlayButtonCallback(message)
    }

    /**
     * Leaves seekBar.max at whatever an earlier bind set.
     */
    private fun resetPlaybackUi() {
        playButton.setImageResource(R.drawable.messages_play_button)
        seekBar.progress = 0
    }

    private fun showPausedState(message: MessageItem) {
        playButton.setImageResource(R.drawable.messages_play_button)
        // The cast holds because bind calls this only for PausedState.
        val state = message.state as PausedState
        seekBar.max = state.duration
        seekBar.progress = state.progress
    }

    private fun showPlayingState(message: MessageItem) {
        val state = message.state

        if (state is PlayingState) {
            playButton.setImageResource(R.drawable.messages_pause_button)
            // max is written only when the duration differs from the current max.
            if (seekBar.max != state.duration) {
                seekBar.max = state.duration
            }
            if (!isSeeking) {
                // A progress of 0 is skipped, so the thumb keeps its previous position until a
                // positive progress arrives.
                if (state.progress > 0) {
                    seekBar.progress = state.progress
                }
            }
        }
    }

    /**
     * clickEnabled defaults to false. With a null message, only clickEnabled changes and the views
     * keep their old content.
     */
    fun bind(message: MessageItem?, clickEnabled: Boolean = false) {
        this.clickEnabled = clickEnabled
        message?.let {it ->
            timestamp.text = it.message?.sentAt?.prettyTimeWithColor(itemView.context)
            // A negative sentAt hides the timestamp.
            it.message?.let { message -> timestamp.visibility = if (message.sentAt < 0L) View.GONE else View.VISIBLE }
            clickListener.setMessage(it)
            seekListener.setMessage(it)
            senderName.text = it.message?.senderName
            timerTotal.text = it.message?.mediaDuration?.formatMinutesSeconds()

            Picasso.get()
                    .load(it.message?.senderIcon)
                    .placeholder(R.drawable.avatar_studio_placeholder)
                    .resizeDimen(R.dimen.message_bubble_sender_icon_size, R.dimen.message_bubble_sender_icon_size)
                    .into(avatar)
            // Any other state leaves the button and seek bar untouched.
            when (it.state) {
                IdleState -> resetPlaybackUi()
                is PlayingState -> showPlayingState(it)
                is PausedState -> showPausedState(it)
                is ErrorState -> dispatchPlay(it)
                else -> Unit
            }
        }
    }
}
