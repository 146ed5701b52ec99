// Stand-in for FlowLayout (com.nex3z:flowlayout), because that library is not served here: lays
// its children out left to right and wraps to a new row when a row is full.
package com.nex3z.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max

open class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /** Horizontal gap between children in a row, in pixels. */
    var childSpacing: Int = 0
        set(value) { field = value; requestLayout() }

    /** Vertical gap between rows, in pixels. */
    var rowSpacing: Float = 0f
        set(value) { field = value; requestLayout() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight
        var x = 0
        var rowHeight = 0
        var height = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val cw = child.measuredWidth
            // A child wraps whenever it does not fit the row, whereas FlowLayout's flow flag can
            // turn wrapping off and its maximum row count can limit the rows, and this stub has
            // neither.
            if (x > 0 && x + cw > maxWidth) {
                height += rowHeight + rowSpacing.toInt()
                x = 0
                rowHeight = 0
            }
            x += cw
            usedWidth = max(usedWidth, x)
            // childSpacing is always a plain pixel gap here. FlowLayout also accepts SPACING_AUTO
            // to spread the children evenly over a row, and this stub would treat that constant as
            // an ordinary negative gap.
            x += childSpacing
            rowHeight = max(rowHeight, child.measuredHeight)
        }
        height += rowHeight
        val w = if (widthMode == MeasureSpec.EXACTLY) widthSize else usedWidth + paddingLeft + paddingRight
        setMeasuredDimension(w, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val cw = child.measuredWidth
            if (x > paddingLeft && x + cw > maxRight) {
                y += rowHeight + rowSpacing.toInt()
                x = paddingLeft
                rowHeight = 0
            }
            child.layout(x, y, x + cw, y + child.measuredHeight)
            x += cw + childSpacing
            rowHeight = max(rowHeight, child.measuredHeight)
        }
    }
}
