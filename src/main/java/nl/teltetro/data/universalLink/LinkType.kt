/*
 * Wraps a link target, which is a timeline item, a tab bar item or a raw Uri, in one sealed
 * parcelable type that callers can branch on exhaustively.
 */
package nl.teltetro.data.universalLink

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import nl.teltetro.data.tabbar.TabBarItem
import nl.teltetro.data.timeline.TimelineItem

sealed class LinkType : Parcelable {
    @Parcelize
    data class TimelineLinkType(val timelineItem: TimelineItem) : LinkType()

    @Parcelize
    data class TabBarLinkType(val tabBarItem: TabBarItem): LinkType()

    @Parcelize
    data class UriLinkType(val uri: Uri): LinkType()
}
