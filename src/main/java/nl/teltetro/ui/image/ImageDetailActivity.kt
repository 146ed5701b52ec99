/*
 * Shows a full-screen pager of image URLs passed in by intent. A dot indicator and a "current /
 * total" counter are shown only when there is more than one image. Tapping an image, through the
 * adapter's callback, fades the toolbar overlay in or out. The companion start method packs the
 * list and starting index into the intent extras that onCreate reads back.
 */
package nl.teltetro.ui.image

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.util.enableBackButton
import kotlinx.android.synthetic.main.image_detail_activity.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import org.koin.android.ext.android.inject

class ImageDetailActivity : AppCompatActivity(), ViewPager.OnPageChangeListener {
    private val analytics by inject<AnalyticsTracker>()

    /**
     * Lazy because resources are not available until the activity is attached.
     */
    private val animationDuration by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }
    private var images: List<String> = listOf()

    private val adapter = ImagePagerAdapter { toggleOverlay() }

    private var startingPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_detail_activity)

        analytics.logScreen("image_detail")

        // If STARTING_POSITION is missing, getInt falls back to 0, so paging starts at the first
        // image.
        images = intent.extras?.getStringArrayList("IMAGES_ARRAY") as List<String>
        startingPosition = intent.extras?.getInt("STARTING_POSITION") ?: 0

        setupViewPager()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Converts the zero-based index to one-based text, so position 0 of 3 images shows "1 / 3".
     */
    override fun onPageSelected(position: Int) { imageDetailCounter.text = "${position + 1} / ${adapter.count}" }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    private fun setImages(images: List<String>) {
        adapter.imageUrls = images
        adapter.notifyDataSetChanged()
    }

    private fun setupViewPager() {

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            enableBackButton(R.drawable.appbar_icon_close)
        }

        setImages(images)

        // The listener is added before currentItem is set so that a non-zero start position also
        // updates the counter.
        imageDetailViewPager.adapter = adapter
        imageDetailIndicator.attachToPager(imageDetailViewPager)
        imageDetailViewPager.addOnPageChangeListener(this)
        imageDetailViewPager.currentItem = startingPosition

        imageDetailIndicator.visibility = if (adapter.count > 1) VISIBLE else GONE
        imageDetailCounter.visibility = if (adapter.count > 1) VISIBLE else GONE

        // Called by hand because setting currentItem to its current value (0) fires no page
        // change, which would leave the counter empty.
        onPageSelected(imageDetailViewPager.currentItem)
    }

    private fun toggleOverlay() {
        if (imageDetailUiOverlay.visibility == VISIBLE) {
            // The overlay is only set to GONE once the fade ends, so it stays visible while fading
            // out.
            imageDetailUiOverlay.animate().alpha(0f).setDuration(animationDuration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    super.onAnimationEnd(animator)
                    imageDetailUiOverlay.visibility = GONE
                }
            }).start()
        } else {
            imageDetailUiOverlay.visibility = VISIBLE
            // Clearing the listener stops a still-pending fade-out end callback from hiding the
            // overlay again after it has been shown.
            imageDetailUiOverlay.animate().alpha(1f).setDuration(animationDuration).setListener(null).start()
        }
    }

    companion object {

        fun start(
            context: Context,
            images: List<String>,
            startingPosition: Int = 0) {

            // A list that is already an ArrayList is reused, and any other list is copied, so it
            // can go into the intent and be read back with getStringArrayList.
            val arrayList = images as? ArrayList<String> ?: ArrayList(images)

            val intent = Intent(context, ImageDetailActivity::class.java)
                    .putExtra("IMAGES_ARRAY", arrayList)
                    .putExtra("STARTING_POSITION", startingPosition)

            context.startActivity(intent)
        }
    }
}
