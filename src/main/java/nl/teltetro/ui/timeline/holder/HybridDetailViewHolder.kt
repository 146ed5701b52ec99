/*
 * Shows the image at a HybridDetailItem's imageUrl2 in a single cropped view with a grey
 * placeholder.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.ui.base.QImageView

class HybridDetailViewHolder(itemView: View) : TimelineItemViewHolder<HybridDetailItem>(itemView) {
    private val image: ImageView  = itemView.findViewById<QImageView>(R.id.timelineImage)

    override fun bind(item: HybridDetailItem) {
        // Only the image is bound; the holder has no other views.
        Picasso.get().load(item.imageUrl2).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image)
    }
}
