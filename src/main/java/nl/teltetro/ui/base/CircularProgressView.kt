package nl.teltetro.ui.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100. setProgress animates
 * towards the new value over the progress animation duration unless asked not to.
 */
class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val progressColor by lazy { RedColorProvider(this)() }
    private val backgroundRingColor by lazy { TransparentColorProvider(this)() }
    private val strokeWidth by lazy { StrokeWidthProvider(this)() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    private var progress = 0f
    private var animationDuration = 0L
    private var animator: ValueAnimator? = null
    private var listener: Animator.AnimatorListener? = null

    fun setProgressAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    fun setListener(listener: Animator.AnimatorListener?) {
        this.listener = listener
    }

    // True from a countdown's start until stopAnimation(), so onAnimationEnd tells a countdown
    // that ran out from one that was cancelled.
    fun isAnimating(): Boolean = animator != null

    fun stopAnimation() {
        val running = animator
        animator = null
        running?.cancel()
    }

    fun setProgress(progress: Float, animate: Boolean = true) {
        stopAnimation()
        val target = progress.coerceIn(0f, 100f)
        if (!animate || animationDuration <= 0) {
            this.progress = target
            invalidate()
            return
        }
        // The ring always runs from empty to the target, so a countdown restarts from zero.
        animator = ValueAnimator.ofFloat(0f, target).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            addUpdateListener {
                this@CircularProgressView.progress = it.animatedValue as Float
                invalidate()
            }
            listener?.let { addListener(it) }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = strokeWidth
        paint.strokeWidth = stroke
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = backgroundRingColor
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = progressColor
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }
}
