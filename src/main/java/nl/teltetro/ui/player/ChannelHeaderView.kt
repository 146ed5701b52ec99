package nl.teltetro.ui.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.channel.ChannelStyle

/**
 * Header of the player: the channel's colour and header logo, or the live program's header image,
 * drawn over the live video player (a child of this view in fragment_player). slideOut moves the
 * image away so the video underneath shows; setting a new style or image brings it back.
 */
class ChannelHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val headerImage: ImageView
        get() = findViewById(R.id.channelHeaderImage)

    fun setChannelStyle(style: ChannelStyle) {
        setBackgroundColor(style.backgroundColor)
        showImage(style.headerLogo)
    }

    fun setLiveHeader(imageUrl: String) {
        showImage(imageUrl)
    }

    /**
     * Slides the header image up out of view. onSlide runs once the image is out, then doOnEnd.
     */
    fun slideOut(onSlide: () -> Unit, doOnEnd: () -> Unit = {}) {
        val image = headerImage
        image.animate().cancel()
        image.animate()
            .translationY(-height.toFloat())
            .withEndAction {
                onSlide()
                doOnEnd()
            }
    }

    private fun showImage(url: String?) {
        val image = headerImage
        image.animate().cancel()
        image.translationY = 0f
        if (url.isNullOrEmpty()) {
            image.setImageDrawable(null)
        } else {
            Picasso.get().load(url).fit().centerCrop().into(image)
        }
    }
}
