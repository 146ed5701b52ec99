/*
 * Renders one channel row and owns its click handling, background styling, stroke and now-playing
 * overlay. bind stores the channel and draws the text plus either an image or a colour background.
 * The adapter then calls updateStreamAnimation and updateStrokeColor, and the stroke reads the
 * stored channel, so bind must come first for a row to show the right border. Clicks forward the
 * last bound channel.
 */
package nl.teltetro.ui.player

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.DensityUtils.dpToPx
import com.airbnb.lottie.LottieAnimationView
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.channel.Channel
import nl.teltetro.ui.base.image.RoundedTransformation

class ChannelViewHolder(itemView: View, private var onClick: (Channel) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private var channel: Channel? = null

    private val channelInfoContainer: ViewGroup = itemView.findViewById(R.id.channelInfo)
    private val channelNameView: TextView = itemView.findViewById(R.id.channelName)
    private val songTitleView: TextView = itemView.findViewById(R.id.channelSongTitle)
    private val artistNameView: TextView = itemView.findViewById(R.id.channelArtistName)
    private val backgroundImageView: ImageView = itemView.findViewById(R.id.channelBackgroundImageView)
    private val selectedOverlay: LottieAnimationView = itemView.findViewById(R.id.selectedChannelOverlay)

    /**
     * These resource values are read on first use and cached for the holder's lifetime.
     */
    private val cornerRadius by lazy { itemView.context.resources.getDimension(R.dimen.default_corner_radius) }
    private val strokeWidth by lazy { dpToPx(2) }
    private val transparentColor by lazy { ContextCompat.getColor(itemView.context, R.color.qTransparent) }
    private val whiteColor by lazy { ContextCompat.getColor(itemView.context, R.color.qWhite) }

    init {
        // Before the first bind the channel is null and clicks do nothing. After that they report
        // whichever channel was bound last.
        itemView.setOnClickListener { channel?.let(onClick) }
    }

    fun bind(channel: Channel) {
        this.channel = channel
        setTextAndColor(artistNameView, channel.track.artistName, channel.style.extraColor)
        setTextAndColor(songTitleView, channel.track.songTitle, channel.style.extraColor)

        // An image background hides the name label, while a colour background shows the name over
        // a solid fill.
        if (channel.style.backgroundImage != null) bindImageBackground(channel)
        else bindColorBackground(channel)
    }

    private fun bindImageBackground(channel: Channel) {
        channelNameView.visibility = View.GONE
        artistNameView.visibility = View.VISIBLE
        songTitleView.visibility = View.VISIBLE
        backgroundImageView.visibility = View.VISIBLE

        // Picasso resizes to the row's dimensions, crops to the centre and rounds the corners with
        // the shared radius before setting the image.
        Picasso.get()
                .load(channel.style.backgroundImage)
                .resizeDimen(R.dimen.channel_back_image_width, R.dimen.channel_back_image_height).centerCrop()
                .transform(RoundedTransformation(cornerRadius))
                .into(backgroundImageView)
    }

    private fun bindColorBackground(channel: Channel) {
        channelNameView.visibility = View.VISIBLE
        artistNameView.visibility = View.VISIBLE
        songTitleView.visibility = View.VISIBLE
        backgroundImageView.visibility = View.GONE

        channelNameView.text = channel.channelName
        channelNameView.setTextColor(channel.style.foregroundColor)
        (channelInfoContainer.background as? GradientDrawable)?.setColor(channel.style.backgroundColor)
        (channelInfoContainer.background as? GradientDrawable)?.setStroke(strokeWidth, channel.style.backgroundColor)

    }

    fun updateStreamAnimation(visible: Boolean, streamState: PlaybackState? = null) {
        // Only loading and the playing or casting states switch the animation file. Null, which is
        // the default, and any other state keep whatever file was loaded before.
        when (streamState) {
            PlaybackState.LOADING -> selectedOverlay.setAnimation("channels_buffering_anim.json")
            PlaybackState.PLAYING_AUDIO,
            PlaybackState.PLAYING_VIDEO,
            PlaybackState.CASTING_AUDIO,
            PlaybackState.CASTING_VIDEO -> selectedOverlay.setAnimation("now_playing_anim.json")
            else -> {}
        }

        when {
            visible -> with(selectedOverlay) {
                this.visibility = View.VISIBLE
                alpha = 1.0f
                playAnimation()
            }
            else -> with(selectedOverlay) {
                this.visibility = View.GONE
                alpha = 0f
                cancelAnimation()
            }
        }
    }

    fun updateStrokeColor(selected: Boolean) {
        with(channel) {
            // Image rows get a transparent stroke, colour rows their background colour, and white
            // when nothing is bound. Selection overrides this with the foreground colour unless no
            // channel is bound.
            var newColor: Int = when {
                this?.style?.backgroundImage != null -> transparentColor
                else -> this?.style?.backgroundColor ?: whiteColor
            }

            if (selected) newColor = this?.style?.foregroundColor ?: newColor

            (channelInfoContainer.background as? GradientDrawable)?.setStroke(strokeWidth, newColor)
        }
    }

    private fun setTextAndColor(view: TextView, text: String, color: Int) {
        view.text = text
        view.setTextColor(color)
    }
}
