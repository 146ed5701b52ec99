/*
 * Binds a ContentItem into four views found once at construction: a cropped image, the trimmed
 * title, a caption from the publish date and comment count, and the intro text.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.ContentItem
import nl.teltetro.ui.base.QImageView

class ContentTextViewHolder(itemView: View) : TimelineItemViewHolder<ContentItem>(itemView) {
    private val image: ImageView          = itemView.findViewById<QImageView>(R.id.timelineImage)
    private val title: TextView           = itemView.findViewById(R.id.timelineTitle)
    private val caption: TextView         = itemView.findViewById(R.id.timelineCaption)
    private val contentText: TextView     = itemView.findViewById(R.id.timelineContent)

    override fun bind(item: ContentItem) {
        Picasso.get().load(item.images.formattedTimeline).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image)
        title.text = item.title.trim()
        caption.text = formatPublishedLabel(item.publishDate, item.comments.count)
        // The intro is set as is, without the trim applied to the title, so any surrounding
        // whitespace shows in the row.
        contentText.text = item.intro
    }
}
