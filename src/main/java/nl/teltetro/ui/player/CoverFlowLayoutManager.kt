/*
 * Lays out children in a horizontal line and, after each layout or scroll, scales every visible
 * child by its distance from the centre. A value derived from that scale sets the cover art's
 * elevation and the time badge's alpha. The centred item therefore stands highest and clearest.
 */
package nl.teltetro.ui.player

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.math.MathUtils
import app.ui.DensityUtils.dpToPx
import androidx.core.view.ViewCompat
import nl.teltetro.app.R

class CoverFlowLayoutManager(
        context: Context, reverseLayout: Boolean = false,
        private val shrinkAmount: Float = 0.25f,
        private val shrinkDistance: Float = 0.85f,
        private var centeredElevation: Int = dpToPx(6),
) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, reverseLayout) {

    init {
        stackFromEnd = true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        // A zero delta re-runs the scaling in scrollHorizontallyBy right after layout, so children
        // are scaled before any scroll.
        scrollHorizontallyBy(0, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        // Before the view has a width there is no centre to measure from, so scaling waits for a
        // later pass.
        if (width <= 0) {
            return scrolled
        }

        // Children shrink and fade out the further they are from the horizontal center.
        val mid = width / 2.0f
        val d0 = shrinkDistance * mid
        val d1 = 1.0f - shrinkAmount
        var scale: Float

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child == null) continue

            val childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
            val d = Math.min(d0, Math.abs(mid - childMid))
            // Scale falls linearly from 1 at the centre to 1 - shrinkAmount at d0 and beyond: with
            // the defaults, width 1000 gives mid 500 and d0 425, and a child 212.5 px off centre
            // scales to 0.875.
            scale = (d1 - 1.0f) * (d - 0.0f) / (d0 - 0.0f) + 1.0f

            child.scaleX = scale
            child.scaleY = scale

            val alpha = MathUtils.lerp(1.0f - shrinkAmount / 2, scale)
            child.findViewById<View>(R.id.trackCoverArt)?.let { ViewCompat.setElevation(it, centeredElevation * alpha) }
            child.findViewById<View>(R.id.nowPLayingTimeBadge)?.alpha = alpha
        }

        return scrolled
    }
}
