/*
 * Swaps the constraints of this ConstraintLayout between two layout resources picked through
 * styled attributes, one for portrait and one for landscape. The resource ids are read once at
 * construction. The matching set is applied after inflation and again on each configuration change
 * the view receives.
 */
package nl.teltetro.ui.player_view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import nl.teltetro.app.R

class QVideoPlayerControlsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var portraitLayoutId: Int = View.NO_ID
    private var landscapeLayoutId: Int = View.NO_ID

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.QVideoPlayerControlsView, defStyleAttr, 0).apply {
            // A missing attribute yields -1, which equals View.NO_ID, so that orientation later
            // skips cloning.
            portraitLayoutId = getResourceId(R.styleable.QVideoPlayerControlsView_portraitLayout, -1)
            landscapeLayoutId = getResourceId(R.styleable.QVideoPlayerControlsView_landscapeLayout, -1)
        }.recycle()
    }

    // Loads the constraints of the layout configured for the current orientation
    private fun applyConstraints(config: Configuration) {
        ConstraintSet().apply {
            // Only portrait and landscape are handled; any other orientation value throws.
            when(config.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    if (portraitLayoutId != View.NO_ID) clone(context, portraitLayoutId)
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    if (landscapeLayoutId != View.NO_ID) clone(context, landscapeLayoutId)
                }
                else -> throw IllegalStateException("Invalid orientation: ${config.orientation}")
            }
        }.applyTo(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyConstraints(newConfig)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs once the children from XML exist, so the applied set can reach the views it names.
        applyConstraints(resources.configuration)
    }
}
