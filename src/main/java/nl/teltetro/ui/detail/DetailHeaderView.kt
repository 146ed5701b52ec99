/*
 * Shows the header of a detail screen as either an image carousel or a video player, plus a bold
 * partner credit line. setImage and setImages switch to image mode and feed the ImagePagerAdapter;
 * taps on the pager pass through a gesture detector to onImageClickListener, while swipes still
 * page. showVideo switches to video mode and starts the player. Player state changes drive the
 * audio interrupt listener, and the lifecycle owner given to setLifecycle decides whether a pause
 * or end releases it. Every player event is turned into an analytics bundle of video and player
 * fields and logged.
 */
package nl.teltetro.ui.detail

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import app.util.getCurrentVolume
import app.util.getPlaybackDevice
import kotlinx.android.synthetic.main.detail_header_layout.view.*
import nl.teltetro.analytics.AnalyticsPlayerObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.AnalyticsVideoObject
import nl.teltetro.app.R
import nl.teltetro.data.timeline.Partner
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.player_view.ActivityInfoCallback
import nl.teltetro.ui.player_view.PlayerState
import nl.teltetro.ui.player_view.VideoEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DetailHeaderView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    ViewPager.OnPageChangeListener,
    DefaultLifecycleObserver,
    KoinComponent {

    /**
     * Receives the adapter's full image list and the index of the page showing when the carousel
     * is tapped; taps do nothing while it is null.
     */
    var onImageClickListener: ((images: List<String>, position: Int) -> Unit)? = null
    /**
     * Invoked with true when playback starts and with false when it pauses or ends while the owner
     * is started, or when the owner is destroyed.
     */
    private var audioInterruptListener: ((handleInterrupt: Boolean) -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null

    private val analyticsTracker: AnalyticsTracker by inject()

    // A single tap on the carousel counts as a click on the current image
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            notifyImageClicked()
            return true
        }
    }
    /**
     * Application context used to build the gesture detector and to read volume and playback
     * device in logEvent.
     */
    private val appContext: Context by lazy { this.context.applicationContext }
    private val gestureDetector = GestureDetectorCompat(appContext, gestureListener)
    private val pagerAdapter = ImagePagerAdapter()
    private val playerStateListener: (PlayerState) -> Unit = {
        when (it) {
            PlayerState.PLAYING -> audioInterruptListener?.invoke(true)
            // Pause and end go through onLifecycleStopped, so they release the interruption only
            // while the owner is started; other states are ignored.
            PlayerState.PAUSED, PlayerState.ENDED -> onLifecycleStopped()
            else -> {
            }
        }
    }

    init {
        inflate(context, R.layout.detail_header_layout, this)

        viewpager.adapter = pagerAdapter
        pageIndicator.attachToPager(viewpager)

        with(viewpager) {
            addOnPageChangeListener(this@DetailHeaderView)
            // Taps are detected by the gesture detector so that swipes still reach the ViewPager
            setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        }

        with(videoPlayerView) {
            // Directly listen to player state changes
            setPlayerStateListener(playerStateListener)
            // Every player event is forwarded to logEvent for analytics.
            setPlayerEventListener(::logEvent)
        }
    }

    override fun onPageSelected(position: Int) {
        // The counter is 1-based: position 0 with three images shows "1 / 3".
        textPageIndicator.text = ("${(position + 1)} / ${pagerAdapter.count}")
    }

    /**
     * Carousel page scroll listener
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    private fun notifyImageClicked() {
        // The whole list is passed, not only the tapped URL, so a receiver can open all images
        // starting at this position.
        val position = viewpager.currentItem
        onImageClickListener?.invoke(pagerAdapter.images, position)
    }

    fun setAudioInterruptListener(listener: (Boolean) -> Unit) {
        audioInterruptListener = listener
    }

    fun setGetActivityInfoCallback(callback: ActivityInfoCallback) {
        videoPlayerView.setGetActivityInfoCallback(callback)
    }

    fun setImage(image: String) {
        setImages(listOf(image))
    }

    fun setImages(images: List<String>) {

        // Only visibility changes here; nothing in this method calls the video player.
        imageModeContainer.visibility = View.VISIBLE
        videoModeContainer.visibility = View.GONE

        pagerAdapter.images = images
        // This makes the ViewPager ask getItemPosition for each page, so pages whose URL is no
        // longer in the list are rebuilt.
        pagerAdapter.notifyDataSetChanged()

        // A single image, or none, hides both the dot indicator and the text counter.
        val showTabs = pagerAdapter.count > 1
        pageIndicator.visibility = if (showTabs) View.VISIBLE else View.GONE
        textPageIndicator.visibility = if (showTabs) View.VISIBLE else View.GONE
        // Called directly because replacing the images need not select a page, so the counter is
        // refreshed for the new count.
        onPageSelected(viewpager.currentItem)
    }

    fun setPartners(partners: List<Partner>) {
        val partnerorsText = SpannableStringBuilder()

        // Without partners the text stays empty and the view is hidden
        if (partners.isNotEmpty()) {

            partnerorsText.append(resources.getString(R.string.partner_with))
            partnerorsText.append(" ")

            val manyPartnerors = partners.size > 1
            val lastPartnerorIndex = partners.size - 1

            // With partners A, B and C the text is the partner_with string, a space, then "A, B
            // and C"; two give "A and B" and one gives just "A".
            partners.forEachIndexed { index, sponsor ->

                if (manyPartnerors && index == lastPartnerorIndex) {
                    partnerorsText.append(" ")
                    partnerorsText.append(resources.getString(R.string.and))
                    partnerorsText.append(" ")
                }
                val boldPartnerText = StyleSpan(Typeface.BOLD)

                // The bold span runs from the start of the name to the end of the text, so it also
                // covers a comma appended after the name.
                val start = partnerorsText.length
                partnerorsText.append(sponsor.name)

                // No comma follows the second-to-last name because the " and " separator takes its
                // place.
                if (manyPartnerors && index < lastPartnerorIndex - 1) {
                    partnerorsText.append(", ")
                }

                partnerorsText.setSpan(
                    boldPartnerText, start, partnerorsText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        partnersTextView.text = SpannedString(partnerorsText)
        partnersTextView.visibility = if (partnerorsText.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Items without streams leave the view in its current mode and start nothing.
     */
    fun showVideo(currentItem: VideoItem, openItem: (Int) -> Unit, adTag: Uri?) {
        if (!currentItem.video.streams.isNullOrEmpty()) {
            imageModeContainer.visibility = View.GONE
            videoModeContainer.visibility = View.VISIBLE
            videoPlayerView.playItem(currentItem, openItem, adTag)
        }
    }

    fun setLifecycle(owner: LifecycleOwner?) {
        // Removing from the previous owner first keeps this view from observing two lifecycles; a
        // null owner only removes the observer and keeps the old reference.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        if (owner != null) {
            owner.lifecycle.addObserver(this)
            lifecycleOwner = owner
            videoPlayerView.setLifecycle(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Releases any interruption when the owner is destroyed, whatever the player state.
        audioInterruptListener?.invoke(false)
    }

    // Ends the audio interruption while the owner is at least started
    private fun onLifecycleStopped() {
        val isStarted = lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED)
        if (isStarted == true) {
            audioInterruptListener?.invoke(false)
        }
    }

    fun logEvent(event: VideoEvent) {
        val bundle = Bundle()

        // Only seek events carry positions: seekStart goes to videoSeekStartPosition and seekTime
        // to videoSeekDuration; every other event sends both as null.
        val (destinationTime, sourceTime) = when (event) {
            is VideoEvent.SeekedForward -> event.seekStart to event.seekTime
            is VideoEvent.SeekedBackward -> event.seekStart to event.seekTime
            else -> null to null
        }

        // With no current item the video fields are left out and only the player fields are
        // logged.
        val videoObject = videoPlayerView.currentItem?.let {
            AnalyticsVideoObject(
                videoId = it.video.id,
                videoTitle = it.title,
                videoDuration = it.video.duration,
                videoPosition = videoPlayerView.currentPosition.toInt(),
                videoSeekStartPosition = destinationTime,
                videoSeekDuration = sourceTime,
                videoCreationDate = it.publishDate.time
            ).toBundle()
        } ?: Bundle()

        bundle.putAll(videoObject)

        // Only Error events add an error message; for all others it stays null.
        val error = (event as? VideoEvent.Error)?.error?.message

        val playerObject = AnalyticsPlayerObject(
            videoPlayerView.currentSessionId,
            fullscreen = videoPlayerView.isFullScreen,
            volume = appContext.getCurrentVolume(),
            playbackDevice = appContext.getPlaybackDevice(),
            errorMessage = error
        ).toBundle()
        bundle.putAll(playerObject)
        analyticsTracker.logEvent(event.eventName, bundle)
    }

    companion object
}
