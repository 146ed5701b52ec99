/*
 * Supplies carousel pages to a ViewPager from a list of image URLs, loading each URL with Picasso
 * into an inflated item. A page's root view is itself the page object and carries its URL as tag.
 * After images is replaced and notifyDataSetChanged is called, getItemPosition uses that tag to
 * keep pages whose URL is still present and drop the rest.
 */
package nl.teltetro.ui.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.util.inflate
import com.squareup.picasso.Picasso
import nl.teltetro.app.R

class ImagePagerAdapter : PagerAdapter() {

    /**
     * Set by the owner, which must call notifyDataSetChanged afterwards.
     */
    var images: List<String> = emptyList()

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val view = item as View
        // Cancels a pending load so the removed ImageView is not filled later.
        Picasso.get().cancelRequest(view.findViewById<ImageView>(R.id.imageView))
        container.removeView(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = container.inflate(R.layout.carousel_item, false)
        val imageView = view.findViewById<ImageView>(R.id.imageView)

        Picasso.get().load(images[position])
            .placeholder(R.color.qGreyLightest)
            .fit().centerCrop()
            .into(imageView)

        container.addView(view)
        // The URL tag is what getItemPosition matches against the current list.
        view.tag = images[position]
        return view
    }

    override fun getItemPosition(item: Any): Int {
        ((item as View).tag as? String)?.let {
            val index = images.indexOf(it)
            // With duplicate URLs, indexOf gives the first match.
            return if (index == -1) {
                POSITION_NONE
            } else {
                index
            }
        }
        return super.getItemPosition(item)
    }
}
