/*
 * Base layout for rating views that inflates the shared rating layout with 8dp padding and splits
 * touches between a gesture detector built from the subclass's gestureListener and an optional
 * onMoveListener. Touches go to the detector first. When the detector declines a move that
 * directly follows a stored down event, the view replays that down to onMoveListener and forwards
 * the rest of the gesture there until up or cancel. If the detector claims an event mid-drag, the
 * move listener gets a cancel instead. Subclasses supply the gesture listener and the show and
 * hide animations.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.view.GestureDetectorCompat
import app.ui.DensityUtils as DisplayUtils
import nl.teltetro.app.R

/**
 * Base view for ratings
 */
abstract class BaseRatingView(context: Context,attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.rating_view, this, true)

        val padding = DisplayUtils.dpToPx(8)
        setPadding(padding, padding, padding, padding)
        clipToPadding = false
    }

    private var pendingEvent: MotionEvent? = null
    private var isIntercepting = false

    var onMoveListener: ((MotionEvent) -> Boolean)? = null

    abstract val gestureListener: GestureDetector.OnGestureListener

    /**
     * Lazy because gestureListener is abstract, and a subclass's value is not yet set while this
     * base constructor runs.
     */
    private val gestureDetectorLazy by lazy { GestureDetectorCompat(this.context, gestureListener) }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (gestureDetectorLazy.onTouchEvent(ev)) {
            if (isIntercepting) {
                // A copy of the current event with its action changed to cancel ends the move
                // listener's gesture when the detector takes over.
                val canceledEvent = MotionEvent.obtain(ev)
                canceledEvent.action = MotionEvent.ACTION_CANCEL
                onMoveListener?.invoke(canceledEvent)
                isIntercepting = false
                pendingEvent = null
            }
            return true
        } else if (isIntercepting) {
            onMoveListener!!.invoke(ev)
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                isIntercepting = false
                pendingEvent = null
            }
            return true
        } else if (onMoveListener != null &&
                pendingEvent?.action == MotionEvent.ACTION_DOWN &&
                ev.action == MotionEvent.ACTION_MOVE) {
            onMoveListener?.invoke(pendingEvent!!)
            isIntercepting = true
            pendingEvent = null
            return onMoveListener?.invoke(ev) == true
        } else {
            pendingEvent = MotionEvent.obtain(ev)
            return true
        }
    }

    abstract fun show(animate: Boolean = true)
    abstract fun hide(animate: Boolean = true, onHidden: (() -> Unit)? = null)

    companion object
}
