/*
 * A compound play/stop control built on ConstraintLayout: it inflates its child views, then reads
 * styled attributes once to optionally swap in small stop and border drawables and to tint the
 * background circle and both icons. After construction, callers switch its display between a play
 * icon, a stop icon and a Lottie loader.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import com.airbnb.lottie.LottieAnimationView
import nl.teltetro.app.R

class QPlayButton @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

	init {
		// attachToRoot is true, so the children are added to this layout before the findViewById
		// calls below.
		LayoutInflater.from(context).inflate(R.layout.play_button, this, true)
		val styledAttrs = context.theme.obtainStyledAttributes(
			attrs, R.styleable.QPlayButton, defStyleAttr, 0
		)
		
		// Index 2: small variant flag
		if (styledAttrs.getBoolean(2, false)) {
			findViewById<ImageView>(R.id.playButtonStopIcon).setImageResource(R.drawable.ic_stop_small)
			findViewById<ImageView>(R.id.background_circle).setImageResource(R.drawable.circle_border_small)
		}
		
		// Index 0: background tint
		val backgroundTint: Int = styledAttrs.getResourceId(
			0, R.color.qPlayButtonColor
		)
		
		// Index 1: icon tint
		val iconTint: Int = styledAttrs.getResourceId(
			1, R.color.qPlayButtonIconColor
		)
		
		tintBackground(backgroundTint)
		tintIcons(iconTint)
		
		// Recycled only after every attribute read, since a recycled TypedArray must not be read.
		styledAttrs.recycle()
	}
	
	private fun tintBackground(tintColor: Int) {
		// valueOf builds a single-color list, so the tint does not change with pressed or other
		// states.
		val tint = ColorStateList.valueOf(ContextCompat.getColor(context, tintColor))
		ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.background_circle), tint)
	}
	
	private fun tintIcons(tintColor: Int) {
		val tint = ColorStateList.valueOf(ContextCompat.getColor(context, tintColor))
		// Both icons get the same tint whichever one is visible.
		ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.playButtonPlayIcon), tint)
		ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.playButtonStopIcon), tint)
	}
	
	/**
	 * Each show method makes one child visible and sets the other two GONE, so they take no layout
	 * space.
	 */
	fun showLoading() {
		findViewById<LottieAnimationView>(R.id.playButtonLoader).isVisible = true
		findViewById<ImageView>(R.id.playButtonPlayIcon).isGone = true
		findViewById<ImageView>(R.id.playButtonStopIcon).isGone = true
	}
	
	fun showPlayIcon() {
		findViewById<ImageView>(R.id.playButtonPlayIcon).isVisible = true
		findViewById<ImageView>(R.id.playButtonStopIcon).isGone = true
		findViewById<LottieAnimationView>(R.id.playButtonLoader).isGone = true
	}
	
	fun showStopIcon() {
		findViewById<ImageView>(R.id.playButtonStopIcon).isVisible = true
		findViewById<ImageView>(R.id.playButtonPlayIcon).isGone = true
		findViewById<LottieAnimationView>(R.id.playButtonLoader).isGone = true
	}
}
