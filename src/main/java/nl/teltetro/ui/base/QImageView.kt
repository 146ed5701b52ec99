/*
 * Image view that, once an aspect ratio is set from XML or through setAspectRatio, forces its
 * height to its width times that ratio.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import nl.teltetro.app.R

class QImageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

  private var aspectRatio: Float? = null

  /**
   * requestLayout makes the new ratio, or null to restore normal height measurement, take effect
   * on the next measure pass.
   */
  fun setAspectRatio(ratio: Float?) {
    aspectRatio = ratio
    requestLayout()
  }

  init {
    val typedArray =
        context.theme.obtainStyledAttributes(attrs, R.styleable.QImageView, defStyleAttr, 0)
    // -1 is the unset marker, so when the attribute is absent from XML, aspectRatio stays null.
    aspectRatio = typedArray.getFloat(0, -1f)
        .takeIf { it != -1f }

    typedArray.recycle()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // If we have an aspect ratio defined by calling setAspectRatio(...)
    // calculate the height based on the aspect ratio (ignore heightMeasureSpec)
    val measureSpecHeight = if (((aspectRatio) != null)) {
      val width = MeasureSpec.getSize(widthMeasureSpec)
      // With a width of 400 px and a ratio of 0.5 the height is exactly 200; any fraction is
      // truncated by toInt.
      val viewHeight = width * ((aspectRatio)!!)
      MeasureSpec.makeMeasureSpec(viewHeight.toInt(), MeasureSpec.EXACTLY)
    } else {
      heightMeasureSpec
    }
    super.onMeasure(widthMeasureSpec, measureSpecHeight)
  }
}
