// Stand-in for CropIwa's CropIwaView (com.steelkiwi:cropiwa), because that library is not served
// here: shows the image and "crops" it as a centred square, through the shape's mask, scaled to
// the save config's size and written to its uri; there is no interactive crop frame.
package com.steelkiwi.cropiwa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig
import java.io.IOException

class CropIwaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface CropSaveCompleteListener {
        fun onCroppedRegionSaved(bitmapUri: Uri)
    }

    fun interface ErrorListener {
        fun onError(e: Throwable)
    }

    private val imageView = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var imageUri: Uri? = null
    private var overlayConfig = CropIwaOverlayConfig()
    private var saveCompleteListener: CropSaveCompleteListener? = null
    private var errorListener: ErrorListener? = null

    fun configureOverlay(): CropIwaOverlayConfig = CropIwaOverlayConfig { overlayConfig = it }

    fun setImageUri(uri: Uri) {
        imageUri = uri
        imageView.setImageURI(uri)
    }

    fun setCropSaveCompleteListener(listener: CropSaveCompleteListener?) {
        saveCompleteListener = listener
    }

    fun setErrorListener(listener: ErrorListener?) {
        errorListener = listener
    }

    fun crop(saveConfig: CropIwaSaveConfig) {
        // The listeners are read after posting, so ones set right after crop() are the ones called.
        post {
            try {
                val source = imageUri ?: throw IOException("No image set")
                val bitmap = context.contentResolver.openInputStream(source).use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Cannot decode $source")
                val side = minOf(bitmap.width, bitmap.height)
                var cropped = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
                overlayConfig.cropShape?.let { cropped = it.getMaskApplier().applyMaskTo(cropped) }
                if (saveConfig.width > 0 && saveConfig.height > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, saveConfig.width, saveConfig.height, true)
                }
                (context.contentResolver.openOutputStream(saveConfig.dstUri) ?: throw IOException("Cannot write ${saveConfig.dstUri}")).use {
                    cropped.compress(saveConfig.compressFormat, saveConfig.quality, it)
                }
                saveCompleteListener?.onCroppedRegionSaved(saveConfig.dstUri)
            } catch (e: Exception) {
                errorListener?.onError(e)
            }
        }
    }
}
