/*
 * Holds one suggestion row. bind stores the string and displays it, and the click listener set
 * once in init reports the last bound string, or nothing before the first bind.
 */
package app.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R

class SuggestionViewHolder(itemView: View, onClick: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.searchSuggestionItem)
    private var suggestion: String? = null

    init {
        itemView.setOnClickListener { suggestion?.let(onClick) }
    }

    fun bind(suggestion: String) {
        this.suggestion = suggestion
        textView.text = suggestion
    }
}
