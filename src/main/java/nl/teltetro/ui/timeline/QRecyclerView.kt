/*
 * Filters child focus requests so that only HybridView and EditText descendants reach
 * RecyclerView's own focus handling.
 */
package nl.teltetro.ui.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.ui.base.HybridView

/**
 * RecyclerView that ignores focus requests from children other than [HybridView] and [EditText].
 */
class QRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun requestChildFocus(child: View, focused: View) {
        // Any other focused view matches no branch, so super is never called and the request is
        // ignored.
        when(focused) {
            is HybridView, is EditText -> super.requestChildFocus(child, focused)
        }
    }
}
