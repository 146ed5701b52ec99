/*
 * LinearLayout that stores the window insets it receives and consumes them itself. On each measure
 * pass it hands the stored insets to every visible child that fits system windows.
 */
package nl.teltetro.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.core.util.ObjectsCompat

class WindowInsetsLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var lastInsets: Any? = null

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // Relayout is requested only when the insets actually change, so equal insets do not cause
        // extra passes.
        if (!ObjectsCompat.equals(lastInsets, insets)) {
            lastInsets = insets
            // request a layout pass so we can dispatch the insets in onMeasure
            requestLayout()
        }
        // Returning consumed insets stops dispatch at this view; children receive the stored copy
        // in onMeasure instead.
        return insets.consumeSystemWindowInsets()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lastInsets = lastInsets
        if (lastInsets is WindowInsets) {
            var i = 0
            val count = childCount
            while (i < count) {
                val child = getChildAt(i)
                // Children that are GONE or that do not fit system windows get no insets.
                if (child.fitsSystemWindows && child.visibility != View.GONE) {
                    child.dispatchApplyWindowInsets(lastInsets)
                }
                i++
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
