/*
 * Shows tags in a list with stable ids and marks one of them as selected. Setting selectedFilterId
 * rebinds only the old and new selected rows, while setTags replaces the whole list.
 */
package nl.teltetro.ui.timeline

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import nl.teltetro.app.R
import nl.teltetro.data.timeline.Tag
import kotlin.properties.Delegates

internal class TagAdapter(private val onItemClick: (Tag, Int) -> Unit)
    : RecyclerView.Adapter<TagViewHolder>() {

    /** Id of the tag that is currently selected */
    var selectedFilterId: Int? by Delegates.observable<Int?>(null) { _, old, new ->
        if (old != new) {
            // Both rows are rebound so the highlight moves; changing from id 3 to id 5 rebinds the
            // rows that hold ids 3 and 5.
            old?.let { notifyItemChanged(indexOfTag(it)) }
            new?.let { notifyItemChanged(indexOfTag(it)) }
        }
    }

    fun indexOfTag(tagId: Int): Int {
        tags.forEachIndexed { index, category ->
            if (category.id == tagId) return index
        }
        // Returns -1 when no tag has the given id.
        return -1
    }

    private var tags = listOf<Tag>()

    /**
     * Assign a new list of categories and notifies changes
     */
    fun setTags(value: List<Tag>) {
        if (tags != value) {
            tags = value
            notifyDataSetChanged()
        }
    }

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come straight from tag ids, so tag ids must be unique within the list.
     */
    override fun getItemId(position: Int): Long = tags[position].id.toLong()
    override fun getItemCount(): Int = tags.size
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val filter = tags[position]
        holder.bind(filter, selectedFilterId == filter.id)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TagViewHolder(parent.inflate(R.layout.filter_item), onItemClick)

}
