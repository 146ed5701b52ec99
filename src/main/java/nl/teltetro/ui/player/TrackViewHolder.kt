/*
 * Binds one track to a large track row: Picasso cover art with rounded corners, an optional
 * edition badge, and a played-at badge whose text and tint follow the PAST, NOW or UPCOMING state.
 * The track is kept in the view's tag, where both click listeners read it at click time.
 */
package nl.teltetro.ui.player

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.toPlayedAtDate
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.image.RoundedTransformation

class TrackViewHolder(
  itemView: View,
  private val onClick: (position: Int, track: PlayerTrack) -> Unit,
  private val onActiveEditionClicked: (PlayerTrack) -> Unit
) : RecyclerView.ViewHolder(itemView) {
  /**
   * Resolved from the row's context on first use, then reused across binds.
   */
  private val nowPlayingColor by lazy {
    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.qNowPlayingTrackLabel))
  }
  private val upcomingColor by lazy {
    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.qNextTrackLabel))
  }
  private val pastColor by lazy {
    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.qPrevTrackLabel))
  }
  private val cornerRadius by lazy {
    itemView.context.resources.getDimension(R.dimen.default_corner_radius)
  }
  val coverArt = itemView.findViewById<ImageView>(R.id.trackCoverArt)
  private val playedAtLabel = itemView.findViewById<TextView>(R.id.nowPLayingTimeBadge)
  private val editionPositionLabel = itemView.findViewById<TextView>(R.id.editionPositionBadge)

  init {
    //Clickables
    itemView.setOnClickListener {
      // adapterPosition is read when the click happens, so it reflects the row's current place in
      // the adapter.
      it.track?.let { track -> onClick(adapterPosition, track) }
    }
    editionPositionLabel.setOnClickListener {
      itemView.track?.let(onActiveEditionClicked)
    }
  }

  fun bind(historyTrack: PlayerTrack, playedAtInfo: PlayedAtState) {
    // Stored first so the click listeners set up in init report this track rather than one from a
    // previous bind.
    itemView.track = historyTrack
    Picasso.get().load(historyTrack.sourceId)
      .placeholder(R.drawable.coverflow_placeholder)
      .resizeDimen(R.dimen.cover_resize_dimension, R.dimen.cover_resize_dimension)
      .centerCrop()
      .transform(RoundedTransformation(cornerRadius))
      .into(coverArt)

    if (historyTrack.edition != null) {
      editionPositionLabel.visibility = View.VISIBLE
      // An edition position of 3 shows as #3; the badge is hidden when the track has no edition.
      editionPositionLabel.text = "#" + historyTrack.edition?.position
    } else {
      editionPositionLabel.visibility = View.GONE
    }

    when (playedAtInfo) {
      PlayedAtState.PAST -> {
        // When the track has no channel or played-at time, the label text is set to null, clearing
        // any text from an earlier bind.
        playedAtLabel.text =
          historyTrack.channel?.playedAt?.toPlayedAtDate(itemView.context)
        ViewCompat.setBackgroundTintList(playedAtLabel, pastColor)
      }
      PlayedAtState.NOW -> {
        playedAtLabel.setText(R.string.now)
        ViewCompat.setBackgroundTintList(playedAtLabel, nowPlayingColor)
      }
      PlayedAtState.UPCOMING -> {
        playedAtLabel.setText(R.string.soon)
        ViewCompat.setBackgroundTintList(playedAtLabel, upcomingColor)
      }
    }
  }

  private var View.track: PlayerTrack?
    get() = tag as? PlayerTrack
    set(track) {
      tag = track
    }

  enum class PlayedAtState {
    PAST, NOW, UPCOMING
  }
}
