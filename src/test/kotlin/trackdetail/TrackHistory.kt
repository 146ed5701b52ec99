package trackdetail

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.data.track.PlayerTrack

/**
 * The Listen tab's cover of the track [selectorCode] once it is the centred one and the history
 * rests, as a person sees it before tapping it: a tap on a cover beside the centre scrolls instead.
 */
fun centredCover(activity: Activity, selectorCode: String): View? {
    val history = activity.findViewById<RecyclerView>(R.id.trackHistoryRecycler)
    if (history.scrollState != RecyclerView.SCROLL_STATE_IDLE || history.hasPendingAdapterUpdates()) return null
    val centred = (history.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    return (0 until history.childCount).map { history.getChildAt(it) }
        .firstOrNull { (it.tag as? PlayerTrack)?.selectorCode == selectorCode && history.getChildAdapterPosition(it) == centred }
}
