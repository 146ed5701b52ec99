/*
 * Turns the store's stream of offers with subscription flags into OfferData published through
 * LiveData, and forwards subscribe requests to the same store. start opens the offer stream,
 * mapping each item through toOfferData, which resolves the display state and extracts the texts
 * and the timeline image with its aspect ratio. stop, also run by onCleared, disposes both the
 * offer and the subscribe subscriptions. Each call to start or subscribe replaces its own previous
 * subscription, so at most one of each is active.
 */
package nl.teltetro.ui.offer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.Event
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.exception.OfferSubscribeException
import nl.teltetro.data.offer.Asset
import nl.teltetro.data.offer.Copy
import nl.teltetro.data.offer.OfferItemResponse
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.offer.OfferWithSubscribedState
import nl.teltetro.data.offer.Texts
import timber.log.Timber

class OfferViewModelImpl(
    private val offerRepository: OfferSubscriptionStore
) : OfferViewModel {

    /**
     * Both start as already-disposed instances, so stop, start and subscribe can dispose them
     * before anything was ever subscribed.
     */
    private var offerDisposable: Disposable = Disposables.disposed()
    private var subscribeDisposable: Disposable = Disposables.disposed()

    private val offerLiveData = MutableLiveData<OfferData>()
    override val offer: LiveData<OfferData>
        get() = offerLiveData

    private val errorLiveData = MutableLiveData<Event<Throwable>>()
    override val errors: LiveData<Event<Throwable>>
        get() = errorLiveData

    override fun onCleared() {
        stop()
    }

    override fun stop() {
        offerDisposable.dispose()
        subscribeDisposable.dispose()
    }

    override fun subscribe(offer: OfferData) {
        subscribeDisposable.dispose()
        // Success is ignored; a failure is wrapped in OfferSubscribeException and posted once as
        // an Event on the main thread.
        subscribeDisposable = offerRepository.subscribe(offer.apiCallback)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { errorLiveData.value = Event(OfferSubscribeException(it)) }
            )
    }

    override fun start() {
        offerDisposable.dispose()
        // observeOn delivers results on the main thread, which the value setter of MutableLiveData
        // requires.
        val offerObject = offerRepository.observeOffers()
            .subscribeOn(Schedulers.io())
            .map(::toOfferData)
            .observeOn(AndroidSchedulers.mainThread())

        offerDisposable = offerObject.subscribeBy(
            onNext = {
                offerLiveData.value = it
            },
            onError = { Timber.e(it) }
        )
    }

    private fun calculateAspectRatio(asset: Asset): Float? {
        return if (asset.height == null || asset.width == null) {
            null
        } else {
            // Height over width, for example height 300 and width 600 give 0.5.
            asset.height.toFloat() / asset.width
        }
    }

    private fun toOfferText(texts: Texts): Text {
        return Text(
            texts.title,
            texts.body,
            texts.action,
            texts.footer,
            texts.button
        )
    }

    private fun resolveState(response: OfferItemResponse, hasSubscribed: Boolean): OfferState {
        // Matching compares the exact label, so "Running" finds nothing and becomes HIDDEN;
        // PREVIEW stays PREVIEW even when subscribed.
        val state = OfferState.values().find { it.label == response.state }
        // Unknown states hide the offer; running or expired offers show as subscribed once the user subscribed
        return when {
            state == null -> OfferState.HIDDEN
            (state == OfferState.RUNNING || state == OfferState.EXPIRED) && hasSubscribed -> OfferState.SUBSCRIBED
            else -> state
        }
    }

    private fun toOfferData(item: OfferWithSubscribedState): OfferData {
        val response = item.offer
        val state: OfferState = resolveState(response, item.isSubscribed)


        val copy: Copy? = response.copy
        val successText: Text? = copy?.success?.let {
            toOfferText(it)
        }
        val defaultText: Text? = copy?.default?.let {
            toOfferText(it)
        }

        val imageUrl: String? = response.assets?.timeline?.url
        // A missing timeline asset leaves both the image URL and its ratio null.
        val imageAspectRatio: Float? = response.assets?.timeline?.let {
            calculateAspectRatio(it)
        }

        return OfferData(
            response.id,
            state,
            response.apiCallback,
            successText,
            defaultText,
            response.actionLink,
            imageUrl,
            imageAspectRatio,
            response.backgroundColor,
            response.buttonColor,
            response.textColor,
            response.duration
        )
    }

}
