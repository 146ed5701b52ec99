/*
 * Snaps a RecyclerView after scrolling, normally with LinearSnapHelper's centering but aligning
 * the first item to the start edge. findSnapView picks a target and sets skipSnap. The following
 * calculateDistanceToFinalSnap call reads it to choose default centering or start alignment. A 500
 * ms window returns a zero offset for repeated distance requests, and calculateSnapOffsets lets
 * callers force either mode and pass that window.
 */
package nl.teltetro.ui.player

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper

class ChannelSnapHelper : LinearSnapHelper() {

    private var lastScrollTime = 0L
    private var horizontalHelper: OrientationHelper? = null
    private var verticalHelper: OrientationHelper? = null
    private var skipSnap = true

    @Throws(IllegalStateException::class)
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        // If we just scrolled, reject this call to calculate the snapping offsets.
        if (lastScrollTime > SystemClock.uptimeMillis() - 500) return IntArray(2)

        // The time is stamped only for accepted calls, so a rejected call does not extend the
        // window.
        lastScrollTime = SystemClock.uptimeMillis()

        // Fall back to the default snap distance
        if (skipSnap) return super.calculateDistanceToFinalSnap(layoutManager, targetView)

        return IntArray(2).apply {
            // Each axis is measured only if the layout manager scrolls along it, and the other
            // stays 0.
            this[0] = if (layoutManager.canScrollHorizontally()) distanceToCenter(targetView, getHorizontalHelper(layoutManager)) else 0
            this[1] = if (layoutManager.canScrollVertically()) distanceToCenter(targetView, getVerticalHelper(layoutManager)) else 0
        }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val view = when (layoutManager) {
            is LinearLayoutManager -> if (layoutManager.canScrollHorizontally()) findCenterView(layoutManager, getHorizontalHelper(layoutManager))
            else findCenterView(layoutManager, getVerticalHelper(layoutManager))
            else -> super.findSnapView(layoutManager)
        }

        // Only a view at the first position keeps the custom snap target.
        skipSnap = view != null && view.run {
            val pos = layoutManager.getPosition(view)
            val count = layoutManager.itemCount
            pos in 1 until count
        }

        return if (skipSnap) super.findSnapView(layoutManager) else view
    }

    fun calculateSnapOffsets(layoutManager: RecyclerView.LayoutManager, targetView: View, skip: Boolean): IntArray {
        skipSnap = skip
        // Zeroing the timestamp lets this explicit request pass the 500 ms check in
        // calculateDistanceToFinalSnap.
        lastScrollTime = 0L
        return calculateDistanceToFinalSnap(layoutManager, targetView) ?: intArrayOf(0, 0)
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
            verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager).also { verticalHelper = it }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
            horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }

    private fun distanceToCenter(targetView: View, helper: OrientationHelper): Int {
        // The offset aligns the view's decorated start with the start padding: start 120 and
        // padding 16 give a 104 px scroll.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        return if (layoutManager is LinearLayoutManager) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val isLastItem = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
            when {
                // No center view while nothing is visible or the last item is visible.
                firstVisible == -1 || isLastItem -> null
                // The first visible view wins while its decorated end is at least half its
                // decorated width: a 200 px view ending at 90 is passed over for the next
                // position.
                helper.getDecoratedEnd(layoutManager.findViewByPosition(firstVisible)) >= helper.getDecoratedMeasurement(layoutManager.findViewByPosition(firstVisible)) / 2
                        && helper.getDecoratedEnd(layoutManager.findViewByPosition(firstVisible)) > 0 -> layoutManager.findViewByPosition(firstVisible)
                layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1 -> null
                else -> layoutManager.findViewByPosition(firstVisible + 1)
            }
        } else {
            super.findSnapView(layoutManager)
        }
    }
}
