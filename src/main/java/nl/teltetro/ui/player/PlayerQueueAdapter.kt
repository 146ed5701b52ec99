/*
 * Adapts a paged list of tracks to large track rows, marking the last paged item as now playing
 * and earlier ones as past. An optional upcoming track lives outside the paged list and appears as
 * one extra row after it, so counting, binding and change notifications all account for that row.
 */
package nl.teltetro.ui.player

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.util.inflate
import nl.teltetro.app.R
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.player.TrackViewHolder.PlayedAtState.NOW
import nl.teltetro.ui.player.TrackViewHolder.PlayedAtState.PAST
import nl.teltetro.ui.player.TrackViewHolder.PlayedAtState.UPCOMING

class PlayerQueueAdapter : PagedListAdapter<PlayerTrack, TrackViewHolder>(diffCallback) {
  /**
   * Passed into each holder at creation, so holders built before setTrackClickListener is called
   * keep the earlier listener.
   */
  private var trackClickListener: (PlayerTrack) -> Unit = { }
  private var itemClickListener: ((position: Int, track: PlayerTrack) -> Unit)? = null
  private var upcomingTrack: PlayerTrack? = null

  private fun isNowPlaying(position: Int) = position + 1 == currentList?.size
  /**
   * The upcoming row sits at index currentList.size, one past the last paged item; e.g. with 5
   * tracks, row 4 is NOW and row 5 is UPCOMING.
   */
  private fun isUpcomingPosition(position: Int) = currentList != null && position == currentList?.size

  override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
      if (isUpcomingPosition(position)) {
          upcomingTrack?.let {
              holder.bind(historyTrack = it, playedAtInfo = UPCOMING)
          }
      } else {
          getItem(position)?.let {
              holder.bind(it, if (isNowPlaying(position)) NOW else PAST)
          }
      }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
    return TrackViewHolder(
        itemView = parent.inflate(R.layout.track_item_large),
        onClick = { position, track ->
          itemClickListener?.invoke(position, track)
        },
        onActiveEditionClicked = trackClickListener
    )
  }

  fun setTrackClickListener(listener: (PlayerTrack) -> Unit) {
    trackClickListener = listener
  }

  fun setItemClickListener(listener: ((playerIndex: Int, track: PlayerTrack) -> Unit)?) {
    itemClickListener = listener
  }

  fun setUpcomingTrack(upcomingTrack: PlayerTrack?) {
    if (this.upcomingTrack == null && upcomingTrack == null) {
      return
    }

    when {
      this.upcomingTrack != null && upcomingTrack == null -> {
        // The position is taken before clearing the field, because itemCount shrinks by one once
        // upcomingTrack is null.
        val upcomingTrackPosition = itemCount - 1
        this.upcomingTrack = null
        notifyItemRemoved(upcomingTrackPosition)
      }
      this.upcomingTrack == null && upcomingTrack != null -> {
        this.upcomingTrack = upcomingTrack
        // The field is set first so itemCount already includes the new row, making itemCount - 1
        // its index.
        notifyItemInserted(itemCount - 1)
      }
      this.upcomingTrack != null && upcomingTrack != null -> {
        this.upcomingTrack = upcomingTrack
        notifyItemChanged(itemCount - 1)
      }
    }
  }

  override fun getItemCount(): Int {
    return if(upcomingTrack == null) {
      super.getItemCount()
    } else {
      super.getItemCount() + 1
    }
  }

  companion object {
    private val diffCallback = object : DiffUtil.ItemCallback<PlayerTrack>() {
      override fun areItemsTheSame(oldItem: PlayerTrack, newItem: PlayerTrack): Boolean {
          // Rows are the same track when their selector codes match; contents are compared with
          // equals.
          return oldItem.selectorCode == newItem.selectorCode
      }

      override fun areContentsTheSame(oldItem: PlayerTrack, newItem: PlayerTrack): Boolean {
          return oldItem == newItem
      }
    }
  }
}
