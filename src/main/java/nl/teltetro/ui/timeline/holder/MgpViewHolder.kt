/*
 * Hosts an MgpView in a timeline row. bind ignores its LoadingItem, so the view's content comes
 * only from bindMgp, and clicks go to whatever onMgpClickListener is set to.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View

import nl.teltetro.app.R
import nl.teltetro.data.mgp.MgpData
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.ui.mgp.MgpHolder
import nl.teltetro.ui.mgp.MgpView

class MgpViewHolder(itemView: View) : TimelineItemViewHolder<LoadingItem>(itemView) {
    private val mgpView: MgpView  = itemView.findViewById(R.id.timelineMgp)

    override fun bind(item: LoadingItem) { }

    fun bindMgp(mpgData: MgpData){
        mgpView.mgpData = mpgData
    }

    /**
     * Assigning forwards the listener to the view; the no-op default is never passed on by itself.
     */
    var onMgpClickListener: (MgpHolder) -> Unit = NoOpMgpClickListener
        set (value) {
            field = value
            mgpView.onClickListener = value
        }

    private object NoOpMgpClickListener : (MgpHolder) -> Unit {
        override fun invoke(mgp: MgpHolder) { }
    }
}
