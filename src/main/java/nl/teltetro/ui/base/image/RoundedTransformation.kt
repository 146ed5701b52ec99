/*
 * Picasso transformation that redraws the source bitmap into a new same-sized ARGB_8888 bitmap
 * whose corners are rounded by the given radius.
 */
package nl.teltetro.ui.base.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.squareup.picasso.Transformation

class RoundedTransformation(private val radius: Float) : Transformation {

    /**
     * Derived only for the cache key; drawing uses radius directly.
     */
    private val diameter: Int = (radius * 2).toInt()

    override fun transform(source: Bitmap): Bitmap {
        val width = source.getWidth()
        val height = source.getHeight()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.apply {
            val paint = Paint().apply {
                isAntiAlias = true
                // CLAMP with a full-size rect means every drawn pixel maps straight to the same
                // source pixel, so the image itself is not stretched.
                shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            drawRoundRect(rect, radius, radius, paint)
        }

        // The source must be recycled because a new bitmap is returned.
        source.recycle()

        return bitmap
    }

    /**
     * Picasso caches per key, so different radii produce separate cache entries.
     */
    override fun key() = "RoundedTransformation(radius=$radius, diameter=$diameter)"
}
