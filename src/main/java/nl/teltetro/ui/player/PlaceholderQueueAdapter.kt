/*
 * Fills a list with three large track rows bound to empty tracks, the middle row marked as now
 * playing and the other two as past; clicks on rows or edition badges do nothing.
 */
package nl.teltetro.ui.player

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import nl.teltetro.app.R
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.player.TrackViewHolder.PlayedAtState.NOW
import nl.teltetro.ui.player.TrackViewHolder.PlayedAtState.PAST

class PlaceholderQueueAdapter : RecyclerView.Adapter<TrackViewHolder>() {

  override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
    holder.bind(
      historyTrack = PlayerTrack.getEmpty(),
      playedAtInfo = if (isNowPlayingPosition(position)) NOW else PAST
    )
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
    return TrackViewHolder(
        itemView = parent.inflate(R.layout.track_item_large),
        onClick = { _, _ -> },
        onActiveEditionClicked = { }
    )
  }

  /**
   * With three rows, only index 1 is NOW; indexes 0 and 2 get PAST.
   */
  private fun isNowPlayingPosition(position: Int) = position == 1

  override fun getItemCount() = 3
}
