/*
 * Binds a stored message to an image bubble that shows optional text with clickable links, sender
 * name, timestamp, avatar, a thumbnail and, for videos, an overlay with the duration. One
 * ImageClickListener is attached in init and its fields are rewritten on each bind, so a tap
 * reports the thumbnail URL, media URL and media type last written to it.
 */
package nl.teltetro.ui.message

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import nl.teltetro.app.R
import app.chat.model.MessageStorageModel
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.ui.base.QImageView
import app.util.formatMinutesSeconds
import app.util.prettyTimeWithColor
import app.util.setTextWithClickableUrls

internal class ImageMessageViewHolder(itemView: View, private val imageClickCallback: (thumbnailUrl: String?, url: String, mediaType: String) -> Unit, private val urlClickCallback: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private val text = itemView.findViewById<TextView>(R.id.message_bubble_text_message_text)
    private val image = itemView.findViewById<QImageView>(R.id.message_bubble_text_message_image)
    private val timestamp = itemView.findViewById<TextView>(R.id.message_bubble_text_message_timestamp)
    private val senderName = itemView.findViewById<TextView>(R.id.message_bubble_text_message_sender_name)
    private val avatar = itemView.findViewById<CircleImageView>(R.id.message_bubble_text_message_sender_avatar)
    private val videoOverlay = itemView.findViewById<FrameLayout>(R.id.message_video_image_overlay)
    private val videoDuration = itemView.findViewById<TextView>(R.id.message_image_overlay_timer_duration)
    /**
     * Looks up the same id as image, so visibility set through this field applies to the thumbnail
     * view.
     */
    private val messageOtherImage = itemView.findViewById<QImageView>(R.id.message_bubble_text_message_image)

    private val clickListener = ImageClickListener()

    init {
        image.setOnClickListener(clickListener)
    }

    private var compact = false

    /**
     * A null message only updates compact; every view keeps what the previous bind set.
     */
    fun bind(message: MessageStorageModel?, compact: Boolean = false) {
        this.compact = compact

        if (message != null) with(message) {
            text.setTextWithClickableUrls(this.message ?: "", urlClickCallback)

            text.visibility = if (this.message.isNullOrEmpty()) View.GONE else View.VISIBLE

            this@ImageMessageViewHolder.senderName.text = this.senderName
            timestamp.text = this.sentAt?.prettyTimeWithColor(itemView.context)
            // A negative sentAt hides the timestamp.
            timestamp.visibility = if (sentAt < 0) View.GONE else View.VISIBLE

            // Inside apply, this is the non-empty thumbUrl; a null or empty thumbUrl hides the
            // image instead.
            thumbUrl?.takeIf { it.isNotEmpty() }?.apply {
                // The click data is only updated when mediaUrl is also non-empty. Otherwise the
                // listener's url is cleared.
                mediaUrl?.takeIf { it.isNotEmpty() }?.also { url ->
                    clickListener.thumbnailUrl = this
                    clickListener.url = url
                    // An empty string stands for a null mediaType.
                    clickListener.mediaType = mediaType ?: ""
                } ?: run { clickListener.url = null }

                // The ratio is set only when both sizes are present, e.g. height 600 and width 800
                // give 0.75.
                imageHeight?.toFloat()?.let { height ->
                    imageWidth?.toFloat()?.let { width ->
                        image.setAspectRatio(height / width)
                    }
                }

                // fit and centerCrop scale the thumbnail to the view's bounds after the aspect
                // ratio is applied.
                Picasso.get().load(this)
                        .fit()
                        .centerCrop()
                        .into(image)

                messageOtherImage.visibility = View.VISIBLE
            } ?: run {
                messageOtherImage.visibility = View.GONE
            }

            Picasso.get().load(senderIcon)
                    .placeholder(R.drawable.avatar_studio_placeholder)
                    .resizeDimen(R.dimen.message_bubble_sender_icon_size, R.dimen.message_bubble_sender_icon_size)
                    .into(avatar)

            // The duration text is only written for videos; for other media it keeps its old value
            // but the overlay is hidden.
            videoOverlay.visibility = if (isVideo(this)) View.VISIBLE else View.GONE

            if (isVideo(this)) {
                videoDuration.text = this.mediaDuration?.formatMinutesSeconds()
            }
        }
    }

    /**
     * A null mediaType counts as not a video.
     */
    private fun isVideo(message: MessageStorageModel) = message.mediaType?.equals(MediaType.VIDEO.value) ?: false

    private inner class ImageClickListener : View.OnClickListener {

        var url: String? = null
        var thumbnailUrl: String? = null
        var mediaType: String = ""

        /**
         * Taps are ignored while url is null.
         */
        override fun onClick(view: View?) {
            url?.let { imageClickCallback(thumbnailUrl, it, mediaType) }
        }
    }
}
