/*
 * Hosts an OfferView in a timeline row. bind does nothing with its TimelineItem; the offer arrives
 * through setOffer. Each callback property hands its value to the view when assigned, so the view
 * sees callbacks only after the owner sets them.
 */
package nl.teltetro.ui.timeline.holder

import android.view.View

import nl.teltetro.app.R
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.ui.offer.OfferData
import nl.teltetro.ui.offer.OfferView

class OfferViewHolder(itemView: View) : TimelineItemViewHolder<TimelineItem>(itemView) {

    private val offerView: OfferView = itemView.findViewById(R.id.timelineItemOffer)
    private var offer: OfferData? = null

    override fun bind(item: TimelineItem) { }

    /**
     * A null offer is passed to the view as well, keeping the stored field and the view in step.
     */
    fun setOffer(offer: OfferData?) {
        this.offer = offer
        offerView.offer = offer
    }

    /**
     * The setter keeps the value for reading back and pushes it to the view; the initialiser does
     * not run the setter.
     */
    var onActionLinkClick: (String) -> Unit = NoOpActionLinkListener
        set (value) {
            field = value
            offerView.onActionLinkClick = value
        }

    var onLogin: () -> Unit = NoOpLoginAction
        set (value) {
            field = value
            offerView.onLogin = value
        }

    var onOfferSubscribe: (OfferData) -> Unit = NoOpOfferSubscribeListener
        set (value) {
            field = value
            offerView.onOfferSubscribe = value
        }

    private object NoOpActionLinkListener : (String) -> Unit {
        override fun invoke(link: String) { }
    }

    private object NoOpLoginAction : () -> Unit {
        override fun invoke() { }
    }

    private object NoOpOfferSubscribeListener : (OfferData) -> Unit {
        override fun invoke(offer: OfferData) { }
    }
}
