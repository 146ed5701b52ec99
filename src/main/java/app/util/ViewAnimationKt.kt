/*
 * View animation helpers: scale pops around the centre, vertical slides by the view's own height,
 * horizontal slides by its width, and a height animator. Animations that show a view set it
 * VISIBLE before they start. Animations that hide a view set it GONE in onAnimationEnd, so the
 * view disappears only after the motion finishes. The combined helpers act only on a view that is
 * not already VISIBLE. They show it, then post the reverse animation to the view's queue after the
 * delay.
 */
package app.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

fun View.popIn() {
    visibility = View.VISIBLE
    val scaleAnimation = ScaleAnimation(
        0.0f, 1.0f, 0.0f, 1.0f,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        // fillAfter keeps the full scale applied after the 100 ms animation ends.
        fillAfter = true
        duration = 100
    }
    startAnimation(scaleAnimation)
}

fun View.popOut() {
    val scaleAnimation = ScaleAnimation(
        1.0f, 0.0f, 1.0f, 0.0f,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        // Holds the zero scale after the animation ends, while the listener sets the view GONE.
        fillAfter = true
        duration = 100
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation) {
                visibility = View.GONE
            }
        })
    }
    startAnimation(scaleAnimation)
}

fun View.popInWithPopOut(delay: Long = 1_600) {
    // A view that is already showing is skipped, so a second call within the 1.6 s default window
    // does not schedule another pop-out.
    if (visibility != View.VISIBLE) {
        popIn()
        postDelayed({
            popOut()
        }, delay)
    }
}

fun View.slideInAndOutFromTop(delay: Long) {
    // Uses the same visibility guard as popInWithPopOut, but the delay has no default.
    if (visibility != View.VISIBLE) {
        slideInFromTop()
        postDelayed({
            slideOutFromTop()
        }, delay)
    }
}

fun View.slideInFromTop() {
    // Starts one full height above the resting position. For example, a 120 px view moves from
    // -120 to 0 over 500 ms. Height is read at call time, so a view with height 0 does not visibly
    // move.
    val animation = TranslateAnimation(
        0.0f,
        0.0f, -height.toFloat(), 0.0f
    )

    animation.duration = 500

    visibility = View.VISIBLE
    startAnimation(animation)
}

fun View.slideOutFromTop() {
    val animation = TranslateAnimation(
        0.0f,
        0.0f, 0.0f, -height.toFloat()
    )

    animation.duration = 500
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation) {
            visibility = View.GONE
        }
    })
    startAnimation(animation)
}

fun View.slideOutToRight() {
    // Moves right by the view's full width over 200 ms, then hides the view.
    val animation = TranslateAnimation(
        0.0f,
        width.toFloat(), 0.0f, 0.0f
    )

    animation.duration = 200
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation) {
            visibility = View.GONE
        }
    })
    startAnimation(animation)
}

fun View.slideInFromRight() {
    val animation = TranslateAnimation(
        width.toFloat(),
        0.0f, 0.0f, 0.0f
    )

    animation.duration = 200
    visibility = View.VISIBLE
    startAnimation(animation)
}

fun View.changeHeight(
    from: Int,
    to: Int,
    onUpdate: ((Float) -> Unit)?,
    onEnd: (() -> Unit)?
): Animator {
    // Animates layout height from one pixel value to another over 400 ms. The cast to
    // LinearLayout.LayoutParams throws ClassCastException unless the view's parent is a
    // LinearLayout.
    val animator = ValueAnimator.ofInt(from, to).apply {
        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // onUpdate receives the animated fraction from 0 to 1, not the height.
                onUpdate?.invoke(animation!!.animatedFraction)
                val height = animation!!.animatedValue as Int
                val params = layoutParams as LinearLayout.LayoutParams
                params.height = height
                // Reassigning layoutParams requests a new layout, which applies the height change.
                layoutParams = params
            }
        })
        // The end listener is added only when onEnd is non-null.
        onEnd?.let {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {}
                override fun onAnimationRepeat(animator: Animator?) {}
                override fun onAnimationCancel(animator: Animator?) {}
                override fun onAnimationEnd(animator: Animator?) {
                    it.invoke()
                }
            })
        }
        duration = 400
    }
    animator.start()
    return animator
}
