package app.util

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

fun Rect.contains(event: MotionEvent): Boolean = contains(event.getX().toInt(), event.getY().toInt())

/**
 * Calls [onDown] on press; after 300 ms of holding calls [onHold]. On release calls
 * [onHoldRelease] if the hold was reached, otherwise [onTap].
 */
fun View.onTouch(
        onDown: (() -> Unit)?,
        onTap: (() -> Unit)?,
        onHold: (() -> Unit)?,
        onHoldRelease: (() -> Unit)?
) {
    var held = false

    // Posted on down and removed on up. A release within 300 ms cancels it, so held stays false
    // and onTap runs instead.
    val holdRunnable = Runnable {
        held = true
        onHold?.invoke()
    }

    setOnTouchListener { v, event ->
        when(event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                held = false
                onDown?.invoke()
                postDelayed(holdRunnable, 300L)

                // Returning true on down keeps the later ACTION_UP for this gesture coming to this
                // listener.
                true
            }

            MotionEvent.ACTION_UP -> {
                removeCallbacks(holdRunnable)

                if (held) {
                    onHoldRelease?.invoke()
                } else {
                    onTap?.invoke()
                }

                true
            }

            // A cancelled gesture (e.g. a parent took over the touch) ends a hold without a tap.
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(holdRunnable)
                if (held) onHoldRelease?.invoke()
                true
            }
            else -> false
        }
    }
}
