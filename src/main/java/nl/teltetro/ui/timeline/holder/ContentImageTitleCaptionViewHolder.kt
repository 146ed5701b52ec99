/*
 * Shows a ContentItem as an image, a title and a caption. The three views are found once when the
 * holder is created and refilled on each bind.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.ContentItem
import nl.teltetro.ui.base.QImageView

class ContentImageTitleCaptionViewHolder(itemView: View) : TimelineItemViewHolder<ContentItem>(itemView) {
    private val image: ImageView          = itemView.findViewById<QImageView>(R.id.timelineImage)
    private val title: TextView           = itemView.findViewById(R.id.timelineTitle)
    private val caption: TextView         = itemView.findViewById(R.id.timelineCaption)

    override fun bind(item: ContentItem) {
        // fit() defers the load until the ImageView has a size and scales the image to it;
        // centerCrop() then fills the bounds and crops the overflow.
        Picasso.get().load(item.images.formattedTimeline).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image)
        title.text = item.title.trim()
        caption.text = formatPublishedLabel(item.publishDate, item.comments.count)
    }
}
