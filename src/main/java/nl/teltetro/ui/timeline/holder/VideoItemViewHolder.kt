/*
 * Binds a video timeline row: Picasso loads the thumbnail, and the title, published caption and
 * duration text are filled in from the item.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.TextView

import app.util.formatSecondsLong

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.base.QImageView

class VideoItemViewHolder(itemView: View) : TimelineItemViewHolder<VideoItem>(itemView) {

    private val thumbnailView = itemView.findViewById<QImageView>(R.id.timelineImage)
    private val titleView = itemView.findViewById<TextView>(R.id.timelineTitle)
    private val captionView = itemView.findViewById<TextView>(R.id.timelineCaption)
    private val durationView = itemView.findViewById<TextView>(R.id.videoDuration)

    override fun bind(item: VideoItem) {
        val imageUrl = item.images.formattedTimeline
        // A light grey colour shows until the image arrives. `fit` resizes the image to the view's
        // measured size and `centerCrop` fills the view, cropping any overflow.
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.color.qGreyLightest)
                .centerCrop()
                .fit()
                .into(thumbnailView)

        titleView.text = item.title.trim()
        captionView.text = formatPublishedLabel(item.publishDate, item.comments.count)
        durationView.text = item.video.duration.formatSecondsLong()
    }
}
