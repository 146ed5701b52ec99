/*
 * Hybrid view for the article HTML on the detail screen. Only the height hook differs, so its
 * height comes from normal layout instead.
 */
package nl.teltetro.ui.timelinedetail

import android.content.Context
import android.util.AttributeSet

import nl.teltetro.ui.base.HybridView

class TimelineDetailWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HybridView(context, attrs, defStyleAttr) {

    // Height updates from the hybrid view are ignored
    override fun setHeight(height: Int, animated: Boolean) {}
}
