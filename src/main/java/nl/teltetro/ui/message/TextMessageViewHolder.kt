/*
 * Binds a text-only bubble with the message text, sender name, timestamp and avatar, and always
 * hides the image and video overlay views the layout shares with the image bubble. When a click
 * callback is given, tapping the row invokes it only if the most recent bind marked the message as
 * mine.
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
import nl.teltetro.ui.base.QImageView
import app.util.prettyTimeWithColor

internal class TextMessageViewHolder(itemView: View, onClickCallback: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {

    private val text = itemView.findViewById<TextView>(R.id.message_bubble_text_message_text)
    private val image = itemView.findViewById<QImageView>(R.id.message_bubble_text_message_image)
    private val timestamp = itemView.findViewById<TextView>(R.id.message_bubble_text_message_timestamp)
    private val senderName = itemView.findViewById<TextView>(R.id.message_bubble_text_message_sender_name)
    private val avatar = itemView.findViewById<CircleImageView>(R.id.message_bubble_text_message_sender_avatar)
    private val videoOverlay = itemView.findViewById<FrameLayout>(R.id.message_video_image_overlay)

    init {
        // No listener is set when the callback is null; the lambda reads mine at click time, so it
        // follows the latest bind even though mine is declared below.
        onClickCallback?.run {
            this@TextMessageViewHolder.itemView.setOnClickListener {
                if (mine) {
                    invoke()
                }
            }
        }
    }

    private var mine = false

    fun bind(message: MessageStorageModel?, isMine: Boolean) {
        mine = isMine

        if (message != null) with(message) {
            // Unlike the image bubble, URLs here are not made clickable.
            text.text = this.message
            text.visibility = if (this.message.isNullOrEmpty()) View.GONE else View.VISIBLE

            this@TextMessageViewHolder.senderName.text = this.senderName
            timestamp.text = this.sentAt?.prettyTimeWithColor(itemView.context)
            // A negative sentAt hides the timestamp.
            timestamp.visibility = if (sentAt < 0) View.GONE else View.VISIBLE

            Picasso.get().load(senderIcon)
                    .placeholder(R.drawable.avatar_studio_placeholder)
                    .resizeDimen(R.dimen.message_bubble_sender_icon_size, R.dimen.message_bubble_sender_icon_size)
                    .into(avatar)

            // These are hidden on every non-null bind, so this holder never shows media.
            image.visibility = View.GONE
            videoOverlay.visibility = View.GONE
        }
    }
}
