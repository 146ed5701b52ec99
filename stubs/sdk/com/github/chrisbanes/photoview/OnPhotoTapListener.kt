// Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes:PhotoView), because that
// library is not served here. x and y are the tap position relative to the image, 0..1.
package com.github.chrisbanes.photoview

import android.widget.ImageView

fun interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}
