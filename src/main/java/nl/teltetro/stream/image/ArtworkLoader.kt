/*
 * Loads artwork through Picasso for the ImageLoader interface, keeping one request at a time: each
 * call cancels the previous target, and both success and failure reach the callback, a failure
 * passing the placeholder's bitmap when the error drawable is a BitmapDrawable, else null.
 */
package nl.teltetro.stream.image

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import nl.teltetro.app.R

class ArtworkLoader(private val picasso: Picasso) : ImageLoader {

    /**
     * Picasso holds targets weakly, so this field keeps the latest one reachable until it delivers
     * and marks which request to cancel.
     */
    private var target: Target? = null

    override fun loadImage(uri: Uri?, callback: ImageLoader.Callback) {
        target?.let {
            picasso.cancelRequest(it)
        }

        BitmapTarget(callback).apply {
            picasso.load(uri)
                .placeholder(R.drawable.avatar_studio_placeholder)
                .error(R.drawable.avatar_studio_placeholder)
                .into(this)
            target = this
        }
    }

    private class BitmapTarget(private val callback: ImageLoader.Callback) : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            val bitmap = (errorDrawable as? BitmapDrawable)?.bitmap
            callback.onBitmapLoaded(bitmap)
        }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            callback.onBitmapLoaded(bitmap)
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }
    }
}
