/*
 * Treats the whole row as a HybridView. bind loads the item's source and sets a height,
 * eventListener forwards UI events to the view, and clear() resets it.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View

import app.ui.DensityUtils.dpToPx

import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.ui.base.HybridView
import nl.teltetro.ui.base.UiEvent

class HybridViewHolder(itemView: View) : TimelineItemViewHolder<HybridItem>(itemView) {

    private val webView: HybridView = itemView as HybridView

    /**
     * The no-op default stays in this field only; the view gets a listener only once one is
     * assigned.
     */
    var eventListener: (UiEvent) -> Unit = NoOpEventListener
        set(value) {
            field = value
            webView.eventListener = value
        }

    override fun bind(item: HybridItem) {
        webView.loadUrl(item.hybrid.src)

        // startHeight is converted from dp to pixels; when it is null, the height falls back to
        // -2.
        val aspectRatioHeight = item.hybrid.startHeight?.let { dpToPx(it.toInt()) } ?: -2
        webView.setHeight(aspectRatioHeight)
    }

    fun clear() {
        // Loading about:blank replaces the current page, and destroyDrawingCache releases the
        // cached bitmap.
        webView.loadUrl("about:blank")
        webView.destroyDrawingCache()
    }

    private object NoOpEventListener : (UiEvent) -> Unit {
        override fun invoke(event: UiEvent) { }
    }
}
