/*
 * Hosts a PollView whose only wiring here is the login callback. bind leaves the view untouched,
 * and onLogin reaches the view only once it is assigned.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View

import nl.teltetro.app.R
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.ui.poll.PollView

class PollViewHolder(itemView: View) : TimelineItemViewHolder<TimelineItem>(itemView) {

    private val pollView: PollView = itemView.findViewById(R.id.timelineItemPoll)

    override fun bind(item: TimelineItem) { }

    var onLogin: () -> Unit = NoOpLoginAction
        set (value) {
            field = value
            pollView.onLogin = value
        }

    private object NoOpLoginAction : () -> Unit {
        override fun invoke() { }
    }
}
