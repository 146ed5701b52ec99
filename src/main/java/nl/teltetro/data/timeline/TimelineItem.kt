/*
 * A sealed base for every row a timeline list can hold, parcelable and resolvable as a link. The
 * constructor fixes the id, date and optional title, and the other properties default to null or
 * 0, so subclasses override only what they carry. id and publishedAt follow itemId and publishDate
 * unless overridden, and featuredComments reads commentList.
 */
package nl.teltetro.data.timeline

import android.os.Parcelable
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.universalLink.ResolvableLink
import java.util.Date

sealed class TimelineItem(
    open val itemId: Int,
    open val publishDate: Date,
    open val title: String? = null
) : ResolvableLink, Parcelable {
    /** The content id; the feed items pass it as [itemId]. */
    open val id: Int get() = itemId
    open val publishedAt: Date get() = publishDate
    open val subtitle: String? = null
    open val index: Int = 0
    open val comments: FeaturedComments? = null
    open val description: String? = null
    open val childItems: List<TimelineItem>? = null
    open val tags: List<Tag>? = null
    open val imageUrl: String? = null
    open val partners: List<Partner>? = null
    open val html: String? = null
    open val url: String? = null
    open val related: List<TimelineItem>? = null
    open val cover: String? = null
    open val imageUrl2: String? = null
    open val previewImageUrl: String? = null
    open val commentList: List<CommentItemResponse>? = null
    open val featuredComments: List<CommentItemResponse>? get() = commentList
}
