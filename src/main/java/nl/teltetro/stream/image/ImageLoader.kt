package nl.teltetro.stream.image

import android.graphics.Bitmap
import android.net.Uri

/**
 * Interface for loading a [Bitmap] from a [Uri].
 */
interface ImageLoader {
    /**
     * Listens for the [Bitmap] result for an [ImageLoader.loadImage] call.
     */
    interface Callback {
        /**
         * Invoked when the bitmap is available.
         *
         * @param bitmap The loaded [Bitmap], or `null` if none is available.
         */
        fun onBitmapLoaded(bitmap: Bitmap?)
    }

    /**
     * Loads a [Bitmap] from a [Uri].
     *
     * @param uri The [Uri] from which the [Bitmap] should be loaded.
     * @param callback A [Callback] to receive the result.
     */
    fun loadImage(uri: Uri?, callback: Callback)
}
