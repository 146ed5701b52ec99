/*
 * Pages through a list of image URLs, each page a zoomable photo view that Picasso loads, with a
 * loader and an error view that offers retry. Each page view is tagged with its URL, so
 * getItemPosition can match existing views to a replaced imageUrls list. destroyItem cancels any
 * pending load for the page it removes. Tapping a photo calls itemTapped.
 */
package nl.teltetro.ui.image

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.util.inflate
import app.util.isNetworkConnected
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.image_detail_item.view.*
import nl.teltetro.app.R

class ImagePagerAdapter(val itemTapped: () -> Unit) : PagerAdapter() {

    /**
     * A new list takes effect only after the caller calls notifyDataSetChanged. Pages whose URL
     * has disappeared are then destroyed.
     */
    var imageUrls = emptyList<String>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return container.inflate(R.layout.image_detail_item, false).apply {
            bindImage(this, imageUrls[position])
            photoView.setOnPhotoTapListener(object: OnPhotoTapListener {
                override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                    itemTapped()
                }
            })
            container.addView(this)
            // getItemPosition uses this tag as its key. For example, if imageUrls goes from [a, b,
            // c] to [c, a], the page tagged c reports 0 and the page tagged b is dropped.
            tag = imageUrls[position]
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        (item as View).run {
            // Stops an in-flight load so it cannot write into the view after the view is removed.
            Picasso.get().cancelRequest(photoView)
            container.removeView(this)
        }
    }

    /**
     * instantiateItem returns the page View itself, so the key object and the view are the same.
     */
    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun getCount() = imageUrls.size

    override fun getItemPosition(item: Any): Int {
        // Pages whose url is no longer in the list report -2 (POSITION_NONE)
        return ((item as View).tag as? String)?.let { tag ->
            imageUrls.indexOf(tag).takeIf { it != -1 } ?: -2
        } ?: super.getItemPosition(item)
    }

    private fun bindImage(
        parent: View,
        imageUrl: String?
    ) {

        // The state is reset first because a retry reuses the same page, which may still be
        // showing an error.
        parent.imageDetailLoader.visibility = View.VISIBLE
        parent.imageDetailError.visibility = View.GONE

        // When offline, the no-internet message is shown and Picasso is never asked to load.
        if (parent.context.isNetworkConnected()) {
            if (imageUrl != null) {
                Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerInside()
                    .into(parent.photoView, ImageLoadCallback(parent))
            } else {
                parent.imageDetailLoader.visibility = View.GONE
                parent.imageDetailError.showDefaultError()
                parent.imageDetailError.visibility = View.VISIBLE
            }
        } else {
            parent.imageDetailLoader.visibility = View.GONE
            parent.imageDetailError.showNoInternetError()
            parent.imageDetailError.visibility = View.VISIBLE
        }
        // Retry is set on every path and reruns the whole method, including the connectivity
        // check.
        parent.imageDetailError.onRetry = { bindImage(parent, imageUrl) }
    }

    /**
     * Either outcome hides the loader. A failure shows the default error, and the retry set in
     * bindImage still applies.
     */
    private class ImageLoadCallback(private val parent: View) : Callback {
        override fun onSuccess() {
            parent.imageDetailLoader.visibility = View.GONE
        }

        override fun onError(e: Exception) {
            parent.imageDetailLoader.visibility = View.GONE
            parent.imageDetailError.showDefaultError()
            parent.imageDetailError.visibility = View.VISIBLE
        }
    }
}
