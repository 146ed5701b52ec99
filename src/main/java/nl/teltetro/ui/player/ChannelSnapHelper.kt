package nl.teltetro.ui.player

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.n_2
import androidx.recyclerview.widget.r

class ChannelSnapHelper : n_2() {

    private var lastScrollTime = 0L
    private var horizontalHelper: r? = null
    private var verticalHelper: r? = null
    private var skipSnap = true

    @Throws(IllegalStateException::class)
    override fun b(recyclerView: RecyclerView?) {
        super.b(recyclerView)
    }

    override fun c(layoutManager: RecyclerView.p, targetView: View): IntArray? {
        // If we just scrolled, reject this call to calculate the snapping offsets.
        if (lastScrollTime > SystemClock.uptimeMillis() - 500) return IntArray(2)

        lastScrollTime = SystemClock.uptimeMillis()

        // Fall back to the default snap distance
        if (skipSnap) return super.c(layoutManager, targetView)

        return IntArray(2).apply {
            this[0] = if (layoutManager.k()) distanceToCenter(targetView, getHorizontalHelper(layoutManager)) else 0
            this[1] = if (layoutManager.l()) distanceToCenter(targetView, getVerticalHelper(layoutManager)) else 0
        }
    }

    override fun h(layoutManager: RecyclerView.p): View? {
        val view = when (layoutManager) {
            is LinearLayoutManager -> if (layoutManager.k()) findCenterView(layoutManager, getHorizontalHelper(layoutManager))
            else findCenterView(layoutManager, getVerticalHelper(layoutManager))
            else -> super.h(layoutManager)
        }

        // Only a view at the first position keeps the custom snap target.
        skipSnap = view != null && view.run {
            // A null view leaves skipSnap false, as does position 0 or a position outside the item
            // count.
            val pos = layoutManager.h0(view)
            val count = layoutManager.Y()
            pos in 1 until count
        }

        return if (skipSnap) super.h(layoutManager) else view
    }

    /**
     * Resetting lastScrollTime bypasses the 500 ms guard, and skip overrides what h last decided.
     * A null result from super.c becomes {0, 0}.
     */
    fun calculateSnapOffsets(layoutManager: RecyclerView.p, targetView: View, skip: Boolean): IntArray {
        skipSnap = skip
        lastScrollTime = 0L
        return c(layoutManager, targetView) ?: intArrayOf(0, 0)
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.p): r =
            verticalHelper ?: r.c(layoutManager).also { verticalHelper = it }

    private fun getHorizontalHelper(layoutManager: RecyclerView.p): r =
            horizontalHelper ?: r.a(layoutManager).also { horizontalHelper = it }

    private fun distanceToCenter(targetView: View, helper: r): Int {
        return helper.g(targetView) - helper.m()
    }

    private fun findCenterView(layoutManager: RecyclerView.p, helper: r): View? {
        return if (layoutManager is LinearLayoutManager) {
            val firstVisible = layoutManager.Z1()
            val isLastItem = layoutManager.a2() == layoutManager.Y() - 1
            when {
                // No center view while nothing is visible or the last item is visible.
                firstVisible == -1 || isLastItem -> null
                // The first visible item is kept only when its d value is positive and at least
                // half its e value. Otherwise the next position is used.
                helper.d(layoutManager.C(firstVisible)) >= helper.e(layoutManager.C(firstVisible)) / 2
                        && helper.d(layoutManager.C(firstVisible)) > 0 -> layoutManager.C(firstVisible)
                layoutManager.a2() == layoutManager.Y() - 1 -> null
                else -> layoutManager.C(firstVisible + 1)
            }
        } else {
            super.h(layoutManager)
        }
    }
}
