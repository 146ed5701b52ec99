/*
 * Adds a switch that stops touch scrolling, and a filter on which focused children make the view
 * react.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.core.widget.NestedScrollView

class QNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    var scrollEnabled: Boolean = true

    var canRegainFocus: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When disabled, it neither intercepts nor consumes touches, so children still get them
        // but the view does not scroll.
        return if (scrollEnabled) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollEnabled) super.onTouchEvent(ev) else false
    }

    override fun requestChildFocus(child: View, focused: View) {
        // Focus from other views, or from any view while canRegainFocus is false, is dropped, so
        // the base class never scrolls to that child.
        if (canRegainFocus && (focused is WebView || focused is EditText)) {
            super.requestChildFocus(child, focused)
        }
    }
}
