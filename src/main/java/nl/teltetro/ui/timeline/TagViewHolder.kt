/*
 * Binds one tag to a TextView row and shows its selection through the activated flag. Clicks are
 * reported with the row's adapter position.
 */
package nl.teltetro.ui.timeline

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.data.timeline.Tag

/**
 * ViewHolder for filter categories.
 *
 * Clicks are forwarded to the provided callback.
 * */
internal class TagViewHolder(itemView: View, private val onItemClick: (Tag, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private var tag: Tag? = null

    init {
        itemView.setOnClickListener {
            // Clicks that arrive before the first bind carry no tag and are ignored.
            tag?.let {
                onItemClick(it, adapterPosition)
            }
        }
    }

    fun bind(filter: Tag, selected: Boolean) {
        tag = filter
        (itemView as TextView).text = filter.name
        itemView.isActivated = selected
    }
}
