/*
 * Base view holder for timeline rows. Assigning `item` runs the subclass's `bind`. A click
 * listener, once installed, reports whichever item is bound at the moment of the click.
 * `formatPublishedLabel` builds the shared date and comment-count caption.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View

import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.recyclerview.widget.RecyclerView

import app.util.toTimelineDate

import java.util.Date

import nl.teltetro.app.R
import nl.teltetro.data.timeline.TimelineItem

abstract class TimelineItemViewHolder<T : TimelineItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var onClickListener: (TimelineItem) -> Unit = {}

    // Binds every non-null item that is assigned
    var item: T? = null
        set(value) {
            field = value
            if (value != null) {
                bind(value)
            }
        }

    /**
     * With 0 comments the label is only the date. With, say, 3 comments it is the date, a space,
     * then the plural comment string for 3 in bold.
     */
    fun formatPublishedLabel(publishedAt: Date, nrOfComments: Int): CharSequence {
        val context = itemView.context
        val commentsLabel = when {
            nrOfComments == 0 ->
                null
            nrOfComments > 0 ->
                itemView.resources.getQuantityString(R.plurals.comment, nrOfComments, nrOfComments)
            else ->
                ""
        }

        val publishDate = publishedAt.toTimelineDate(context)

        if (commentsLabel == null) {
            return publishDate
        }

        return buildSpannedString {
            append(publishDate)
            append(" ")
            bold {
                append(commentsLabel)
            }
        }
    }

    abstract fun bind(item: T)

    fun setOnItemClickListener(value: (TimelineItem) -> Unit) {
        onClickListener = value
        // The row only becomes clickable here. A click while no item is bound does nothing.
        itemView.setOnClickListener { this.item?.let { onClickListener(it) } }
    }
}
