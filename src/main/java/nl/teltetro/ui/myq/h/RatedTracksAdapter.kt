/*
 * Binds rated tracks to list rows that show the title, the artist and a rounded cover image loaded
 * with Picasso. ListAdapter diffs each submitted list using diffCallback. Stable ids taken from
 * selectorCodeHash let the fragment find a row's holder for a given track. Each holder registers
 * its click listener once and forwards whichever track it was last bound to.
 */
package nl.teltetro.ui.myq.h

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.di.ImageUrls
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.rating.model.RatedTrackStorageModel
import nl.teltetro.ui.base.image.RoundedTransformation

class RatedTracksAdapter(
    private val layoutResId: Int,
    private val trackClickListener: (RatedTrackStorageModel) -> Unit,
) : ListAdapter<RatedTrackStorageModel, RatedTracksAdapter.TrackViewHolder>(diffCallback) {

    class TrackViewHolder(
        itemClickListener: (RatedTrackStorageModel) -> Unit,
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Null until the first bind, so a click on a row that was never bound does nothing.
         */
        private var track: RatedTrackStorageModel? = null

        private val titleView: TextView = itemView.findViewById(ResourceIds.titleTextView)
        private val artistView: TextView = itemView.findViewById(ResourceIds.artistTextView)
        /**
         * Left public so the fragment can use it as the shared element when opening the player.
         */
        val coverView: ImageView = itemView.findViewById(ResourceIds.coverImageView)

        /**
         * Read once per holder, on the first bind, and reused for every later image load.
         */
        private val cornerRadius: Float by lazy {
            itemView.context.resources.getDimension(R.dimen.default_corner_radius)
        }

        init {
            itemView.setOnClickListener {
                track?.let {
                    itemClickListener.invoke(it)
                }
            }
        }

        fun bind(track: RatedTrackStorageModel) {
            this.track = track

            titleView.text = track.title
            artistView.text = track.artistName

            // The image is resized to the default cover size and centre-cropped before the rounded
            // corners are applied; the placeholder shows until the load finishes.
            Picasso.get()
                .load(ImageUrls.imageUrl480(track.thumbnail))
                .placeholder(R.drawable.coverflow_placeholder)
                .resizeDimen(R.dimen.track_cover_size_default, R.dimen.track_cover_size_default)
                .centerCrop()
                .transform(RoundedTransformation(cornerRadius))
                .into(coverView)
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<RatedTrackStorageModel>() {
            // Compares the fields shown in the list
            override fun areContentsTheSame(
                oldItem: RatedTrackStorageModel,
                newItem: RatedTrackStorageModel,
            ): Boolean {
                // Only these three fields decide whether a row is rebound; when all three match,
                // the item counts as unchanged.
                return (oldItem.artistName == newItem.artistName &&
                    oldItem.spotifyUrl == newItem.spotifyUrl &&
                    oldItem.title == newItem.title)
            }

            // Compares the tracks by selector code
            override fun areItemsTheSame(
                oldItem: RatedTrackStorageModel,
                newItem: RatedTrackStorageModel,
            ): Boolean {
                // The same selector code means the same track, so a changed entry is updated in
                // place rather than removed and inserted again.
                return oldItem.selectorCode == newItem.selectorCode
            }
        }
    }

    init {
        // This must be set before the adapter is attached to a RecyclerView, which is why it runs
        // in the constructor.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val track = getItem(position)
        holder.bind(track)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return TrackViewHolder(trackClickListener, view)
    }

    override fun getItemId(position: Int): Long {
        // Must stay consistent with the fragment's findViewHolderForItemId lookup, which passes
        // the same hash.
        return getItem(position).selectorCodeHash
    }
}
