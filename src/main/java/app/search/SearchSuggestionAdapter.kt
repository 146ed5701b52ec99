/*
 * Shows search suggestion strings in a RecyclerView. Each row is inflated from the suggestion
 * layout and given the click callback, and submitted lists are diffed so that only changed rows
 * are rebound.
 */
package app.search

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.util.inflate
import nl.teltetro.app.R

class SearchSuggestionAdapter(private val onClick: (String) -> Unit)
    : ListAdapter<String, SuggestionViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder = SuggestionViewHolder(
            parent.inflate(R.layout.search_suggestion_item), onClick
    )

    companion object {

        // A string is its own identity, so both checks compare by value, and equal strings count
        // as the same item.
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean =
                    oldItem == newItem

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean =
                    oldItem == newItem
        }
    }
}
