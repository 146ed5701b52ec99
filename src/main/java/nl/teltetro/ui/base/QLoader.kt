/*
 * Shows a looping Lottie animation as the status indicator of a pull-to-refresh view, driven
 * through the IRefreshStatus callbacks. While the user pulls, pullProgress moves the paused
 * animation to a matching frame. refreshing() lets it play on its own, and reset() freezes it
 * again and blocks scrubbing until the next refresh. The animation file comes from a styled
 * attribute, and onMeasure falls back to a 64dp square when the parent leaves the size open.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import app.ui.DensityUtils
import com.airbnb.lottie.LottieAnimationView
import com.dinuscxj.refresh.IRefreshStatus
import nl.teltetro.app.R.styleable as StyleableAttrIds

class QLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr), IRefreshStatus {

    companion object {
        private val defaultSizePx = DensityUtils.dpToPx(64)
    }

    private var paused: Boolean = false

    /**
     * Each constant names a Lottie asset, and the styled attribute is read as an ordinal into this
     * list, so the XML values must follow this declaration order.
     */
    enum class BackgroundStyle(val fileName: String) {
        GREY_ON_WHITE("qloader_grey_on_white.json"),
        RED_ON_BLACK("qloader_red_on_black.json"),
        RED_ON_GREY("qloader_red_on_grey.json"),
        WHITE_ON_RED("qloader_white_on_red.json")
    }

    init {
        setAnimation("qloader_red_on_grey.json")

        context.theme.obtainStyledAttributes(attrs, StyleableAttrIds.QLoader, defStyleAttr, 0).apply {
            val style = getInt(0, BackgroundStyle.RED_ON_GREY.ordinal)
            setAnimation(BackgroundStyle.values()[style].fileName)
            recycle()
        }

        // Starts frozen so that pull progress alone picks the frame; -1 makes the animation repeat
        // without end once refreshing() resumes it.
        pauseAnimation()
        repeatCount = -1
    }

    override fun refreshing() {
        paused = false
        resumeAnimation()
    }

    override fun pullToRefresh() {
    }

    override fun releaseToRefresh() {
    }

    /**
     * Ignored while paused, which reset() sets and refreshing() clears. Progress is a quarter of the pull, so a
     * full pull (1.0) gives progress 0.25.
     */
    override fun pullProgress(pullDistance: Float, pullProgress: Float) {
        if (!paused) {
            progress = pullProgress / 4
        }
    }

    override fun reset() {
        paused = true
        pauseAnimation()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Exact specs are kept as given and AT_MOST caps the 64dp default; at density 2 the
        // default is 128px, so AT_MOST 100 gives 100 and AT_MOST 300 gives 128, while other modes
        // give 128.
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                widthSize
            }
            MeasureSpec.AT_MOST -> {
                Math.min(defaultSizePx, widthSize)
            }
            MeasureSpec.UNSPECIFIED -> {
                defaultSizePx
            }
            else -> {
                defaultSizePx
            }
        }
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> {
                heightSize
            }
            MeasureSpec.AT_MOST -> {
                Math.min(defaultSizePx, heightSize)
            }
            MeasureSpec.UNSPECIFIED -> {
                defaultSizePx
            }
            else -> {
                defaultSizePx
            }
        }
        setMeasuredDimension(width, height)
    }
}
