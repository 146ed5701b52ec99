/*
 * Fills a social timeline row from a SocialItem: a title from the subtitle, a timestamp label, an
 * optional description and caption, and an InstagramWebView loaded from the social url with the
 * item's aspect ratio. clear() blanks the web view.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View
import android.widget.TextView

import nl.teltetro.app.R
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.ui.base.InstagramWebView

class SocialViewHolder(itemView: View) : TimelineItemViewHolder<SocialItem>(itemView) {
    private val instagramWebView: InstagramWebView = itemView.findViewById(R.id.instagramWebView)
    private val socialTitle: TextView = itemView.findViewById(R.id.socialTitle)
    private val socialTimestamp: TextView = itemView.findViewById(R.id.socialTimestamp)
    private val socialDescription: TextView = itemView.findViewById(R.id.social_description)
    private val socialCaptions: TextView = itemView.findViewById(R.id.social_caption)

    override fun bind(item: SocialItem) {
        socialTitle.text = item.subtitle.trim()
        socialTimestamp.text = formatPublishedLabel(item.publishDate, item.index)
        socialDescription.text = item.description

        val hasDescription = item.description.isNotBlank()
        // Blank means empty or whitespace only; such a description is hidden with GONE, so it
        // takes no space.
        socialDescription.visibility = if (hasDescription) View.VISIBLE else View.GONE

        // Every "captioned/" in the url is removed before loading; a null url skips the load.
        item.social.url?.let { instagramWebView.loadUrl2(it.replace("captioned/", "")) }
        socialCaptions.text = item.social.caption
        // The same rule as for the description, except that null also counts as blank.
        socialCaptions.visibility = if (item.social.caption.isNullOrBlank()) View.GONE else View.VISIBLE
        instagramWebView.aspectRatio = item.social.getAspectRatio()
    }

    fun clear() {
        instagramWebView.loadUrl2("about:blank")
        instagramWebView.destroyDrawingCache()
    }
}
