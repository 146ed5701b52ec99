/*
 * Shows tags as clickable text chips in a flowing layout, rebuilding every chip on each setTags
 * call and passing the tapped Tag to onClickListener.
 */
package nl.teltetro.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.util.inflate
import com.nex3z.flowlayout.FlowLayout
import nl.teltetro.app.R
import nl.teltetro.data.timeline.Tag

class TagView(context: Context, attrs: AttributeSet) : FlowLayout(context, attrs) {

    var onClickListener: ((Tag) -> Unit)? = null
    /**
     * Reflects the list from the last setTags call.
     */
    var hasTags = false
        private set

    init {
        // The same dimension spaces chips within a row and rows apart.
        val distance = resources.getDimension(R.dimen.tag_child_distance)
        childSpacing = distance.toInt()
        rowSpacing = distance
    }

    fun setTags(tags: List<Tag>) {
        // Clears earlier chips so repeated calls replace rather than append.
        removeAllViews()

        hasTags = tags.isNotEmpty()
        tags.forEach {
            val textView = inflate(R.layout.textview_tag, false) as TextView
            textView.text = it.name
            textView.setOnClickListener { _ -> onClickListener?.invoke(it) }
            addView(textView)
        }
    }
}
