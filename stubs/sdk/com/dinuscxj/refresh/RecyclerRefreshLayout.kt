// Stand-in for RecyclerRefreshLayout (com.dinuscxj:recyclerrefreshlayout), because that library is
// not served here: a FrameLayout holding the content and a refresh view that shows while refreshing.
// A pull down (while the content is at its top) past the refresh view's height, then release,
// starts a refresh and calls the listener; the app ends it through setRefreshing.
package com.dinuscxj.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class RecyclerRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh()
    }

    private var refreshView: View? = null
    private var onRefreshListener: OnRefreshListener? = null
    private var refreshing = false

    fun setRefreshView(view: View, layoutParams: ViewGroup.LayoutParams) {
        refreshView?.let { removeView(it) }
        refreshView = view
        view.visibility = if (refreshing) View.VISIBLE else View.GONE
        addView(view, layoutParams)
    }

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        onRefreshListener = listener
    }

    fun setRefreshing(refreshing: Boolean) {
        if (this.refreshing == refreshing) return
        this.refreshing = refreshing
        val view = refreshView ?: return
        val status = view as? IRefreshStatus
        if (refreshing) {
            view.visibility = View.VISIBLE
            view.bringToFront()
            status?.refreshing()
        } else {
            status?.refreshComplete()
            status?.reset()
            view.visibility = View.GONE
        }
    }

    private var downY = 0f

    private fun contentAtTop() = (0 until childCount).map { getChildAt(it) }.none { it !== refreshView && it.canScrollVertically(-1) }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        return ev.actionMasked == MotionEvent.ACTION_MOVE && !refreshing && ev.y > downY && contentAtTop()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> if (!refreshing && ev.y - downY >= (refreshView?.layoutParams?.height ?: 0).coerceAtLeast(1)) {
                setRefreshing(true)
                onRefreshListener?.onRefresh()
            }
        }
        return true
    }
}
