/*
 * Rating control made of two thumb icons that turns taps into a Rating and shows it through icon
 * state and tint. The gestureListener override tests a single tap against each icon's hit
 * rectangle and toggles rating. The rating setter repaints both icons before onRateListener is
 * told the new value. show and hide fade both icons in or out, or switch at once, and hide still
 * hands back its endAction when the view is already gone.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import app.util.contains
import nl.teltetro.app.R
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.Rating.NONE
import nl.teltetro.data.rating.Rating.THUMBS_DOWN
import nl.teltetro.data.rating.Rating.THUMBS_UP

class RatingView(context: Context, attrs: AttributeSet?) : BaseRatingView(context, attrs) {

    /**
     * Maps a view id to its looked-up child, so repeated findCachedView calls skip findViewById.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * Each assignment repaints both icons, even when the value is unchanged.
     */
    var rating = NONE
        set(value) {
            field = value
            updateThumbIcons()
        }

    var onRateListener: ((Rating) -> Unit)? = null

    /**
     * Built once, on first use; the red list reads its color resource through context.
     */
    private val whiteColorStateList by lazy { ColorStateList.valueOf(Color.WHITE) }
    private val redColorStateList by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.qRateRedColor))
    }

    private val linearOutSlowInInterpolator by lazy { LinearOutSlowInInterpolator() }
    private val fastOutSlowInInterpolator by lazy { FastOutSlowInInterpolator() }

    override fun show(animate: Boolean) {
        // An already visible view returns here, so repeated show calls do not restart a running or
        // finished fade.
        if (visibility == VISIBLE) return

        visibility = VISIBLE

        if (animate) {
            // withStartAction zeroes alpha when the animation starts, so each icon fades from 0 to
            // 1 over 300 ms from a known starting point.
            findCachedView<ImageView>(R.id.thumbsUp).animate().setDuration(300).alpha(1f)
                .setInterpolator(linearOutSlowInInterpolator).withStartAction {
                    findCachedView<ImageView>(R.id.thumbsUp).alpha = 0.0f
                }
            findCachedView<ImageView>(R.id.thumbsDown).animate().setDuration(300).alpha(1f)
                .setInterpolator(linearOutSlowInInterpolator).withStartAction {
                    findCachedView<ImageView>(R.id.thumbsDown).alpha = 0.0f
                }
        } else {
            // Cancelling stops any running hide fade, and ViewPropertyAnimator skips withEndAction
            // on cancel, so the pending GONE is not applied. Alpha is then forced to full.
            findCachedView<ImageView>(R.id.thumbsUp).animate().cancel()
            findCachedView<ImageView>(R.id.thumbsDown).animate().cancel()
            findCachedView<ImageView>(R.id.thumbsUp).alpha = 1.0f
            findCachedView<ImageView>(R.id.thumbsDown).alpha = 1.0f
        }
    }

    override fun hide(animate: Boolean, endAction: (() -> Unit)?) {
        // endAction still runs when the view is already gone, so callers get their callback either
        // way.
        if (visibility == GONE) {
            endAction?.invoke()
            return
        }

        if (animate) {
            // endAction rides on the thumbs-up fade while the thumbs-down fade sets GONE. Both
            // last 200 ms, and the view stays VISIBLE until that end action runs.
            findCachedView<ImageView>(R.id.thumbsUp).animate().setDuration(200).alpha(0.0f)
                .setInterpolator(fastOutSlowInInterpolator).withEndAction(endAction?.let { Runnable(it) })
            findCachedView<ImageView>(R.id.thumbsDown).animate().setDuration(200).alpha(0.0f)
                .setInterpolator(fastOutSlowInInterpolator).withEndAction(Runnable {
                    this@RatingView.visibility = GONE
                })
        } else {
            // Cancelling first keeps a pending fade's end actions from firing later. The view is
            // then hidden and endAction is called directly.
            findCachedView<ImageView>(R.id.thumbsUp).animate().cancel()
            findCachedView<ImageView>(R.id.thumbsDown).animate().cancel()
            visibility = GONE
            endAction?.invoke()
        }
    }

    /**
     * Each read of this property returns a new listener object.
     */
    override val gestureListener: GestureDetector.OnGestureListener get() {
        return object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                // One Rect is reused: it is filled with the thumbs-up hit rect and tested, then
                // refilled for thumbs down. Returning true marks the tap as handled, and a tap
                // outside both icons returns false.
                with(Rect()) {
                    findCachedView<ImageView>(R.id.thumbsUp).getHitRect(this)
                    if (contains(event)) {
                        toggleThumbsUp()
                        return true
                    }

                    findCachedView<ImageView>(R.id.thumbsDown).getHitRect(this)
                    if (contains(event)) {
                        toggleThumbsDown()
                        return true
                    }

                    return false
                }
            }
        }
    }

    /**
     * Tapping the selected thumb clears it; otherwise the thumb is selected, replacing any other
     * choice, so THUMBS_DOWN followed by a thumbs-up tap gives THUMBS_UP.
     */
    private fun toggleThumbsUp() {
        rating = if (rating == THUMBS_UP) NONE else THUMBS_UP
        onRateListener?.invoke(rating)
    }

    private fun toggleThumbsDown() {
        rating = if (rating == THUMBS_DOWN) NONE else THUMBS_DOWN
        onRateListener?.invoke(rating)
    }

    /**
     * The selected thumb is activated and tinted white, and unselected thumbs are red, so NONE
     * shows both icons red.
     */
    private fun updateThumbIcons() {
        findCachedView<ImageView>(R.id.thumbsUp).isActivated = rating == THUMBS_UP
        findCachedView<ImageView>(R.id.thumbsDown).isActivated = rating == THUMBS_DOWN

        when (rating) {
            THUMBS_UP -> {
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsUp), whiteColorStateList)
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsDown), redColorStateList)
            }
            THUMBS_DOWN -> {
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsUp), redColorStateList)
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsDown), whiteColorStateList)
            }
            NONE -> {
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsUp), redColorStateList)
                ImageViewCompat.setImageTintList(findCachedView<ImageView>(R.id.thumbsDown), redColorStateList)
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException only where the result is
     * used as that type. Entries are never cleared.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int) = viewCache.getOrPut(id, { findViewById<View>(id) }) as T
}
