// Stand-in for ScrollingPagerIndicator (ru.tinkoff.scrollingpagerindicator), because that library
// is not served here: draws one dot per ViewPager page and highlights the current one.
package ru.tinkoff.scrollingpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class ScrollingPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Dot size, gap and colours are fixed here; the library reads them from the view's XML
     * attributes, which this stub ignores.
     */
    private val dotSize = 6 * resources.displayMetrics.density
    private val spacing = 6 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null

    var dotCount = 0
        private set
    var currentPosition = 0
        private set

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            currentPosition = position
            invalidate()
        }
    }

    fun attachToPager(pager: ViewPager) {
        this.pager?.removeOnPageChangeListener(pageListener)
        this.pager = pager
        pager.addOnPageChangeListener(pageListener)
        dotCount = pager.adapter?.count ?: 0
        currentPosition = pager.currentItem
        pager.adapter?.registerDataSetObserver(object : android.database.DataSetObserver() {
            override fun onChanged() {
                dotCount = pager.adapter?.count ?: 0
                requestLayout()
                invalidate()
            }
        })
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (dotCount * dotSize + (dotCount - 1).coerceAtLeast(0) * spacing).toInt()
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(dotSize.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val r = dotSize / 2
        // One dot is drawn for every page, unlike the library, which shows a limited number of
        // visible dots and scrolls them as the page changes.
        for (i in 0 until dotCount) {
            paint.color = if (i == currentPosition) Color.WHITE else Color.GRAY
            canvas.drawCircle(r + i * (dotSize + spacing), height / 2f, r, paint)
        }
    }
}
