/*
 * Binds an audio player bubble to a MessageItem whose state decides the play or pause icon and the
 * seek bar position. The click and seek listeners are created once in init, and bind points their
 * item at the current MessageItem. A play tap hands the item to onPlayButtonCallback. A user drag
 * writes the new progress into the item's state object and hands the item to onSeekBarCallback.
 */
package nl.teltetro.ui.message

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.chat.state.MessageItem
import app.util.formatMillisAsTime
import app.util.formatMinutesSeconds
import app.util.prettyTimeWithColor

internal class PlayerViewHolder(itemView: View, private val onPlayButtonCallback: (MessageItem) -> Unit, private val onSeekBarCallback: (MessageItem) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private val playButton = itemView.findViewById<ImageView>(R.id.message_bubble_player_button)
    private val seekBar = itemView.findViewById<SeekBar>(R.id.message_bubble_player_seek_bar)
    private val timestamp = itemView.findViewById<TextView>(R.id.message_bubble_player_timestamp)
    private val timerDuration = itemView.findViewById<TextView>(R.id.message_bubble_player_timer_duration)
    private val timerTotal = itemView.findViewById<TextView>(R.id.message_bubble_player_timer_total)

    private val seekBarListener = SeekBarListener()
    private val playClickListener = PlayClickListener()

    // True while the user drags the seek bar, so playback updates don't move it
    private var isSeeking = false

    init {
        playButton.setOnClickListener(playClickListener)
        seekBar.setOnSeekBarChangeListener(seekBarListener)
    }

    /**
     * A null item changes nothing, so the views keep the previous bind's values.
     */
    fun bind(messageItem: MessageItem?) = with(messageItem) {
        if (this != null) {

            with(message) {
                timestamp.text = this?.sentAt?.prettyTimeWithColor(itemView.context)

                if (this != null) {
                    // Visibility is only updated for a non-null message; for a null message the
                    // text is cleared but visibility is left as it was.
                    timestamp.visibility = if (sentAt >= 0) View.VISIBLE else View.GONE
                }
            }

            playClickListener.item = messageItem
            seekBarListener.item = messageItem

            timerTotal.text = message?.mediaDuration?.formatMinutesSeconds()

            // IdleState resets progress to 0 but leaves max unchanged; ErrorState calls the play
            // callback on every bind of that item.
            when (state) {
                IdleState -> showPausedState()
                is PlayingState -> bindPlayingState(this)
                is PausedState -> bindPausedState(this)
                // An item in error state is passed to the play callback
                is ErrorState -> invokePlayCallback(this)
            }
        }
    }

    private fun invokePlayCallback(messageItem: MessageItem) {
        onPlayButtonCallback.invoke(messageItem)
    }

    private fun showPausedState() {
        seekBar.progress = 0
        playButton.setImageResource(R.drawable.messages_play_button)
    }

    private fun bindPausedState(messageItem: MessageItem) {
        playButton.setImageResource(R.drawable.messages_play_button)

        // The cast holds because this is only called from the PausedState branch.
        with((messageItem.state as PausedState)) {
            seekBar.max = duration
            seekBar.progress = progress
        }
    }

    private fun bindPlayingState(messageItem: MessageItem) {
        if (messageItem.state is PlayingState) {
            with((messageItem.state as PlayingState)) {
                playButton.setImageResource(R.drawable.messages_pause_button)

                // Max is only written when it differs, so repeated playing binds with the same
                // duration leave it alone.
                if (seekBar.max != duration) {
                    seekBar.max = duration
                }

                // While the user drags, playback progress is dropped so the thumb stays under the
                // finger.
                if (!isSeeking) {
                    seekBar.progress = progress
                }
            }
        }
    }

    private inner class PlayClickListener : View.OnClickListener {

        var item: MessageItem? = null

        override fun onClick(v: View) {
            item?.let { onPlayButtonCallback(it) }
        }
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {

        var item: MessageItem? = null

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // This runs for programmatic and user changes alike, so the elapsed time follows both
            // playback and dragging.
            timerDuration.text = progress.formatMillisAsTime().toString()

            // Only user drags change state and notify; progress set by bindPlayingState would
            // otherwise be sent back through onSeekBarCallback.
            if (fromUser) {
                item?.also {
                    // Drags on idle or errored items only update the timer text.
                    when (val state = it.state) {
                        is PausedState -> {
                            state.progress = progress
                            onSeekBarCallback(it)
                        }
                        is PlayingState -> {
                            state.progress = progress
                            onSeekBarCallback(it)
                        }
                        else -> {}
                    }
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSeeking = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSeeking = false
        }
    }
}
