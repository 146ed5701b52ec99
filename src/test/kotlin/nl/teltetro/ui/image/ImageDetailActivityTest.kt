/*
 * Starts ImageDetailActivity directly with the image URLs of the timeline's first gallery and
 * index 1. It then polls while time passes until the second page shows its loaded photo, and
 * checks that touching the photo hides the overlay.
 */
package nl.teltetro.ui.image

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import nl.teltetro.app.R
import nl.teltetro.data.timeline.ImagesItem
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.TimelineAdapter
import org.junit.Assert.assertTrue
import org.junit.Test

/** The image viewer, opened on a gallery's second photo as the detail screen opens it. */
class ImageDetailActivityTest : AppTest() {

    @Test
    fun theViewerShowsTheChosenPhotoAndATapHidesItsBar() {
        val main = AppLauncher.reachMain()
        val adapter = main.findViewById<RecyclerView>(R.id.timelineRecycler).adapter as TimelineAdapter
        val gallery = adapter.currentList!!.filterIsInstance<ImagesItem>().first()
        // Images without a formattedSrc are left out of the list handed to the viewer.
        ImageDetailActivity.start(main, gallery.images.content.orEmpty().mapNotNull { it.formattedSrc }, 1)
        val viewer = AppLauncher.follow(main, 5_000) { it is ImageDetailActivity }

        val pager = viewer.findViewById<ViewPager>(R.id.imageDetailViewPager)
        // Re-evaluated on every poll. ViewPager keeps neighbouring pages as children, so the page
        // is picked by a tag that matches the second image's source, and only while the pager is
        // on item 1.
        val page = { (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { pager.currentItem == 1 && it.tag == gallery.images.content!![1].formattedSrc } }
        assertTrue(AppLauncher.shows(viewer, "2 / 2"))
        // The photo comes from the stand-in server's image host; the page's loader goes away.
        assertTrue(AppLauncher.waitWhileTimePasses(30_000) { page()?.findViewById<PhotoView>(R.id.photoView)?.drawable != null && page()?.findViewById<View>(R.id.imageDetailLoader)?.isShown == false })

        AppLauncher.touch(page()!!.findViewById(R.id.photoView))
        // The touch must hide imageDetailUiOverlay, which is polled while time passes.
        assertTrue(AppLauncher.waitWhileTimePasses(5_000) { !viewer.findViewById<View>(R.id.imageDetailUiOverlay).isShown })
    }
}
