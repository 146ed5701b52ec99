/*
 * Fills a gallery timeline row from an ImagesItem with four image tiles, a plural photo count, a
 * title and a caption. The tiles cycle through the available images by a modulo index, so a
 * gallery with fewer than four photos still fills every tile, while the count label reports the
 * real number of photos.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import nl.teltetro.app.R
import nl.teltetro.data.timeline.ImagesItem

class GalleryViewHolder(itemView: View) : TimelineItemViewHolder<ImagesItem>(itemView) {
    private val image1: ImageView          = itemView.findViewById(R.id.gallery_image_1)
    private val image2: ImageView          = itemView.findViewById(R.id.gallery_image_2)
    private val image3: ImageView          = itemView.findViewById(R.id.gallery_image_3)
    private val image4: ImageView          = itemView.findViewById(R.id.gallery_image_4)
    private val galleryImagesCount: TextView  = itemView.findViewById(R.id.gallery_images_count)
    private val timelineTitle: TextView       = itemView.findViewById(R.id.timelineTitle)
    private val timelineCaption: TextView     = itemView.findViewById(R.id.timelineCaption)

    override fun bind(item: ImagesItem) {
        // A null image list is treated the same as an empty one.
        val itemImages = item.images.content.orEmpty()
        // With no images, each tile gets the grey colour directly, since there is nothing to load.
        if (itemImages.isEmpty()) {
            image1.setImageResource(R.color.qGreyLightest)
            image2.setImageResource(R.color.qGreyLightest)
            image3.setImageResource(R.color.qGreyLightest)
            image4.setImageResource(R.color.qGreyLightest)
        }
        else {
            Picasso.get().load(itemImages[0].altSrc).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image1)
            // The index wraps by modulo: with two images the tiles show 0, 1, 0, 1; with one image
            // all four show image 0; with five or more only the first four appear.
            Picasso.get().load(itemImages[1 % itemImages.size].altSrc).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image2)
            Picasso.get().load(itemImages[2 % itemImages.size].altSrc).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image3)
            Picasso.get().load(itemImages[3 % itemImages.size].altSrc).placeholder(R.color.qGreyLightest).fit().centerCrop().into(image4)
        }

        val galleryImagesTextCount = item.images.content?.size ?: 0
        // getQuantityString picks the plural form by the count and passes the same count as the
        // format argument.
        galleryImagesCount.text = itemView.resources.getQuantityString(R.plurals.nr_fotos, galleryImagesTextCount, galleryImagesTextCount)

        timelineTitle.text = item.title.trim()
        timelineCaption.text = formatPublishedLabel(item.publishDate, item.comments.count)
    }
}
