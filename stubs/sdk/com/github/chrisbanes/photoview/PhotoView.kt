// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), because that library is not served
// here: an ImageView that fits the image and reports taps on it (no pinch zoom).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var photoTapListener: OnPhotoTapListener? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val w = width.coerceAtLeast(1)
            val h = height.coerceAtLeast(1)
            photoTapListener?.onPhotoTap(this, event.x / w, event.y / h)
            performClick()
        }
        return true
    }
}
