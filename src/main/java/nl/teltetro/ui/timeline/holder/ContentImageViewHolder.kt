/*
 * Shows only the timeline image of a ContentItem; no title or caption is bound.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.ContentItem
import nl.teltetro.ui.base.QImageView

class ContentImageViewHolder(itemView: View) : TimelineItemViewHolder<ContentItem>(itemView) {
    private val image: ImageView = itemView.findViewById<QImageView>(R.id.timelineImage)

    override fun bind(item: ContentItem) {
        // When this holder is bound again, a new into() on the same ImageView lets Picasso drop
        // the earlier request for that view.
        Picasso.get().load(item.images.formattedTimeline).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image)
    }
}
