/*
 * Row of thumbs-up and thumbs-down buttons that holds a three-state Rating. A tap toggles the
 * rating, the rating setter retints both icons, and the new value is then passed to
 * onRateListener. Assigning rating from code also retints the icons but does not call the
 * listener.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.widget.ImageViewCompat
import kotlinx.android.synthetic.main.horizontal_rating_view.view.*
import app.ui.DensityUtils
import nl.teltetro.app.R
import nl.teltetro.data.rating.Rating

class HorizontalRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = LinearLayout.HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.horizontal_rating_view, this, true)
        val padding = DensityUtils.dpToPx(8)
        setPadding(padding, padding, padding, padding)
        clipToPadding = false
        thumbsUp.setOnClickListener { toggleThumbsUp() }
        thumbsDown.setOnClickListener { toggleThumbsDown() }
    }

    /**
     * The initial NONE bypasses the setter, so the icons keep their layout tint until rating is
     * first assigned.
     */
    var rating = Rating.NONE
        set(value) {
            field = value
            updateIcons()
        }

    var onRateListener: ((rating: Rating) -> Unit)? = null

    /**
     * Lazy, so the theme colours are resolved on first use. Both lists pass colorActive to
     * createColorStateList and differ only in the base colour.
     */
    private val selectedColorStateList by lazy {
        context.colorFromAttr(R.attr.colorPrimary)
                .createColorStateList(context.colorFromAttr(R.attr.colorActive))
    }

    private val unSelectedColorStateList by lazy {
        context.colorFromAttr(R.attr.colorNormal)
                .createColorStateList(context.colorFromAttr(R.attr.colorActive))
    }

    /**
     * Tapping the selected thumb clears it to NONE, and tapping the other one switches directly,
     * e.g. THUMBS_DOWN becomes THUMBS_UP.
     */
    private fun toggleThumbsUp() {
        rating = if (rating == Rating.THUMBS_UP) Rating.NONE else Rating.THUMBS_UP
        onRateListener?.invoke(rating)
    }

    private fun toggleThumbsDown() {
        rating = if (rating == Rating.THUMBS_DOWN) Rating.NONE else Rating.THUMBS_DOWN
        onRateListener?.invoke(rating)
    }

    private fun updateIcons() {
        // The activated state is kept in step with the tint so each button's state matches the
        // rating.
        thumbsUp.isActivated = rating == Rating.THUMBS_UP
        thumbsDown.isActivated = rating == Rating.THUMBS_DOWN
        when (rating) {
            Rating.THUMBS_UP -> {
                ImageViewCompat.setImageTintList(thumbsUp, selectedColorStateList)
                ImageViewCompat.setImageTintList(thumbsDown, unSelectedColorStateList)
            }
            Rating.THUMBS_DOWN -> {
                ImageViewCompat.setImageTintList(thumbsUp, unSelectedColorStateList)
                ImageViewCompat.setImageTintList(thumbsDown, selectedColorStateList)
            }
            Rating.NONE -> {
                ImageViewCompat.setImageTintList(thumbsUp, unSelectedColorStateList)
                ImageViewCompat.setImageTintList(thumbsDown, unSelectedColorStateList)
            }
        }
    }

    /**
     * Static entry points that toggle the given view exactly as a tap does, including the listener
     * call.
     */
    companion object {
        fun onThumbsUpClick(view: HorizontalRatingView) = view.toggleThumbsUp()
        fun onThumbsDownClick(view: HorizontalRatingView) = view.toggleThumbsDown()
    }
}
