/*
 * Shows one offer as a self-contained card and redraws it whenever a different OfferData is
 * assigned. updateState picks a layout from the offer's state: a null offer, a null state or
 * HIDDEN collapses the content, while the other states show either the running or the finished
 * container. The text is then bound from defaultText or successText, along with the colours, image
 * and timer. The subscribe button and action text report through the callback properties, and the
 * subscribe path first checks sign-in through UserStore.
 */
package nl.teltetro.ui.offer

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.di.ImageUrls
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.user.UserStore
import nl.teltetro.ui.base.QImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * The setter skips redrawing when the new value equals the current one, so assigning the same
     * offer again does nothing.
     */
    var offer: OfferData? = null
        set(value) {
            if (value != field) {
                field = value
                updateState()
            }
        }

    private val userStore: UserStore by inject()

    init {
        orientation = LinearLayout.VERTICAL

        LayoutInflater.from(context).inflate(R.layout.view_offer, this, true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.qWhite))
        // The listeners are set once. The handlers read the current offer when a click happens, so
        // they stay valid after the offer changes.
        findViewById<Button>(R.id.offerSubscribeButton).setOnClickListener { subscribeOrLogin() }
        findViewById<TextView>(R.id.offerActionText).setOnClickListener { dispatchActionLink() }
        // offer is still null here, so the card starts collapsed.
        updateState()
    }

    var onLogin: () -> Unit = {}
    var onOfferSubscribe: (OfferData) -> Unit = {}
    var onActionLinkClick: (String) -> Unit = {}

    /**
     * Fetches the 800-size image into Picasso's cache without a target, so that a later bindImage
     * for the offer can load it without waiting.
     */
    private fun prefetchImage(offer: OfferData) {
        val imageUrl = offer.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            ImageUrls.imageUrl800(imageUrl).apply {
                Picasso.get().load(this).fetch()
            }
        }
    }

    private fun updateState() {
        val offer = offer
        val state = offer?.state

        // An offer without a state is treated the same as no offer at all.
        if (offer == null || state == null) {
            hideContent()
        } else {
            when (state) {
                OfferState.HIDDEN -> showHiddenState(offer)
                OfferState.PREVIEW -> showPreviewState(offer)
                OfferState.RUNNING -> showRunningState(offer)
                OfferState.EXPIRED -> showFinishedState(offer)
                OfferState.SUBSCRIBED -> showSubscribedState(offer)
            }
        }
    }

    private fun dispatchActionLink() {
        offer?.actionLink?.let { onActionLinkClick(it) }
    }

    private fun showHiddenState(offer: OfferData) {
        hideContent()
        prefetchImage(offer)
    }

    private fun hideContent() {
        findViewById<LinearLayout>(R.id.offerContentContainer).visibility = View.GONE
        findViewById<View>(R.id.offerBottomDivider).visibility = View.GONE
    }

    private fun showRunningState(offer: OfferData) {
        // The unused container is set to INVISIBLE rather than GONE, so it keeps its space and the
        // card height stays the same when the state switches.
        findViewById<LinearLayout>(R.id.offerContainerRunning).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.offerContainerFinished).visibility = View.INVISIBLE
        showContentContainer()
        bindText(offer, offer.defaultText)
    }

    private fun showSubscribedState(offer: OfferData) {
        findViewById<LinearLayout>(R.id.offerContainerRunning).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.offerContainerFinished).visibility = View.VISIBLE
        showContentContainer()
        bindText(offer, offer.successText)
    }

    private fun showFinishedState(offer: OfferData) {
        findViewById<LinearLayout>(R.id.offerContainerRunning).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.offerContainerFinished).visibility = View.VISIBLE
        showContentContainer()
        bindText(offer, offer.defaultText)
    }

    /**
     * A preview looks the same as an expired offer. Only SUBSCRIBED uses successText.
     */
    private fun showPreviewState(offer: OfferData) {
        findViewById<LinearLayout>(R.id.offerContainerRunning).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.offerContainerFinished).visibility = View.VISIBLE
        showContentContainer()
        bindText(offer, offer.defaultText)
    }

    private fun showContentContainer() {
        findViewById<LinearLayout>(R.id.offerContentContainer).visibility = View.VISIBLE
        findViewById<View>(R.id.offerBottomDivider).visibility = View.VISIBLE
    }

    /**
     * When text is null, every text field is cleared. Colours and the image are applied before the
     * text is set.
     */
    private fun bindText(offer: OfferData, text: Text?) {
        applyColors(offer)
        bindImage(offer)
        findViewById<TextView>(R.id.offerTitleText).text = text?.title
        findViewById<TextView>(R.id.offerBodyText).text = text?.body
        findViewById<Button>(R.id.offerSubscribeButton).text = text?.button
        // duration is passed as seconds. For example, 125 is shown as "02:05", and a null duration
        // is shown as "00:00".
        findViewById<TextView>(R.id.offerTimerText).text = DateUtils.formatElapsedTime((offer.duration?.toLong() ?: 0L))
        findViewById<TextView>(R.id.offerActionText).text = text?.action
        findViewById<TextView>(R.id.offerFooterText).text = text?.footer
    }

    private fun subscribeOrLogin() {
        // A signed-out user triggers onLogin instead of subscribing, even if an offer is set.
        if (!userStore.isSignedIn()) {
            onLogin()
            return
        }

        // Without an offer, a click while signed in does nothing.
        offer?.also {
            onOfferSubscribe(it)
        }
    }

    private fun bindImage(offer: OfferData) {
        val imageView = findViewById<QImageView>(R.id.offerImageView)

        val imageUrl = offer.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            imageView.apply {
                visibility = View.VISIBLE
                // The aspect ratio is set before loading, so fit() can size the centre crop to the
                // final view bounds.
                setAspectRatio(offer.imageAspectRatio)
                ImageUrls.imageUrl800(imageUrl).apply {
                    Picasso.get()
                        .load(this)
                        .fit().centerCrop()
                        .into(imageView)
                }
            }
        } else {
            // Without a URL, the image view is removed from the layout instead of keeping an empty
            // frame.
            imageView.visibility = View.GONE
        }
    }

    /**
     * Only the colours that are present are applied. A null colour leaves whatever the previous
     * offer or the layout set.
     */
    private fun applyColors(offer: OfferData) {
        offer.backgroundColor?.also {
            findViewById<LinearLayout>(R.id.offerContentContainer).setBackgroundColor(it)
        }
        offer.textColor?.also {
            findViewById<TextView>(R.id.offerTitleText).setTextColor(it)
            findViewById<TextView>(R.id.offerBodyText).setTextColor(it)
            findViewById<TextView>(R.id.offerActionText).setTextColor(it)
            findViewById<TextView>(R.id.offerFooterText).setTextColor(it)
            findViewById<TextView>(R.id.offerTimerText).setTextColor(it)
        }
        offer.buttonColor?.also {
            findViewById<Button>(R.id.offerSubscribeButton)
                .backgroundTintList = ColorStateList.valueOf(it)
        }
    }
}
