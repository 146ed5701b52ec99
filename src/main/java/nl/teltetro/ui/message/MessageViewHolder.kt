/*
 * Fills one chat message row from a MessageStorageModel: text with clickable links, a sent-time
 * label, an optional thumbnail and a video overlay showing the duration. bind toggles each view's
 * visibility from the model's fields, and bindImage loads the thumbnail with Picasso. A single
 * click listener, attached once to the image, holds the media details from the latest bind. A tap
 * forwards those details through the image callback.
 */
package nl.teltetro.ui.message

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.MessageStorageModel
import app.util.formatMinutesSeconds
import app.util.prettyTimeWithColor
import app.util.setTextWithClickableUrls
import com.squareup.picasso.Picasso
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.ui.base.QImageView

class MessageViewHolder(
    itemView: View,
    private val onImageClickedCallback: (String, String, String) -> Unit,
    private val onUrlClicked: (String) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val messageText: TextView = itemView.findViewById(ResourceIds.messageText)
    private val image: QImageView = itemView.findViewById(ResourceIds.messageImage)
    private val timestamp: TextView = itemView.findViewById(ResourceIds.messageTimestamp)
    private val videoOverlay: FrameLayout = itemView.findViewById(ResourceIds.messageVideoOverlay)
    private val videoDuration: TextView = itemView.findViewById(ResourceIds.messageVideoDuration)
    /**
     * One listener per holder, reused across recycled rows; bindImage overwrites its fields on
     * each bind instead of creating a new listener.
     */
    private val imageClickListener = ImageClickListener()

    init {
        image.setOnClickListener(imageClickListener)
    }

    fun bind(item: MessageStorageModel?) {
        // A null item changes nothing, so the row keeps whatever the previous bind left on screen.
        item?.let {
            messageText.setTextWithClickableUrls(item.message.orEmpty(), onUrlClicked)
            messageText.visibility = if (item.message.isNullOrEmpty()) View.GONE else View.VISIBLE
            timestamp.text = item.sentAt.prettyTimeWithColor(itemView.context)
            // A negative sentAt hides the timestamp, although its text has already been set above.
            timestamp.visibility = if (item.sentAt < 0) View.GONE else View.VISIBLE
            bindImage(item)

            videoOverlay.visibility = if (!item.isVideo()) View.GONE else View.VISIBLE
            if (item.isVideo()) {
                // A missing duration makes the safe call yield null, which blanks the duration
                // text instead of keeping a recycled row's value.
                videoDuration.text = item.mediaDuration?.formatMinutesSeconds()
            }
        }
    }

    private fun MessageStorageModel.isVideo(): Boolean {
        return mediaType == MediaType.VIDEO.value
    }

    private fun bindImage(item: MessageStorageModel) {
        val thumbUrl = item.thumbUrl
        if (!thumbUrl.isNullOrEmpty()) {
            // The click target is set when there is media to open, and cleared otherwise
            if (!item.mediaUrl.isNullOrEmpty()) {
                imageClickListener.setThumbnailUrl(thumbUrl)
                imageClickListener.setMediaUrl(item.mediaUrl)
                imageClickListener.setType(item.mediaType ?: "")
            } else {
                // Only mediaUrl is cleared; the stale thumbnail and type are harmless because
                // onClick checks mediaUrl first.
                imageClickListener.setMediaUrl(null)
            }
            val imageHeight = item.imageHeight
            val imageWidth = item.imageWidth
            if (imageHeight != null && imageWidth != null) {
                // The ratio is height over width, so a 600 high by 800 wide image gives 0.75.
                val aspectRatio = imageHeight.toFloat() / imageWidth
                image.setAspectRatio(aspectRatio)
            }
            // fit() sizes the load to the image view's measured bounds, and centerCrop fills them
            // while keeping proportions.
            Picasso.get().load(thumbUrl).fit().centerCrop().into(image)
            image.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
        }
    }

    private inner class ImageClickListener : View.OnClickListener {
        private var mediaUrl: String? = null
        private var thumbnailUrl: String? = null
        /**
         * Defaults to empty; bindImage also maps a null media type to empty.
         */
        private var type: String = ""

        fun setType(type: String) {
            this.type = type
        }

        fun setMediaUrl(mediaUrl: String?) {
            this.mediaUrl = mediaUrl
        }

        fun setThumbnailUrl(url: String?) {
            thumbnailUrl = url
        }

        override fun onClick(v: View) {
            // The callback fires only once a media URL has been stored, passing thumbnail URL,
            // media URL and media type in that order.
            mediaUrl?.let {
                onImageClickedCallback(thumbnailUrl.orEmpty(), it, type)
            }
        }
    }
}
