/*
 * Tracks the subscription state of each offer, keyed by the offer's apiCallback url, and combines
 * it with offers pushed over the socket. observeOffers gets a url's state from resolveState, which
 * returns the cached value or starts one background lookup. It then re-reads the shared map each
 * time the relay emits. subscribe sets the state before the request runs. Every map write holds
 * the map's own lock, and every emission passes the same mutable map instance.
 */
package nl.teltetro.data.offer

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.websocket.OfferResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OfferSubscriptionStore(private val api: ApiService, private val socket: SubscriptionManager,
							 private val userStore: UserStore) {

	private val subscribedOffers =
		mutableMapOf<String, SubscriptionState>().withDefault { SubscriptionState.UNKNOWN }
	private val subscribedOffersRelay =
		BehaviorRelay.createDefault<Map<String, SubscriptionState>>(subscribedOffers)

	/**
	 * Starts out disposed so that the first UNKNOWN url is allowed to start a lookup.
	 */
	private var subscriptionDisposable: Disposable = Disposables.disposed()

	/**
	 * After the clear, every url reads as UNKNOWN again and is looked up anew. The emission
	 * prompts observers to re-read the map.
	 */
	fun clearSubscriptions() = synchronized(subscribedOffers) {
		subscribedOffers.clear()
		subscribedOffersRelay.accept(subscribedOffers)
	}

	fun observeOfferResponses(): Flowable<OfferResponseFrame> {
		return socket
			.join(SubscriptionManager.appButtonUpdates(), OfferResponseFrame::class.java)
			.subscribeOn(Schedulers.io())
	}

	fun observeOffers(): Flowable<OfferWithSubscribedState> {
		// switchMap drops the stream for the previous frame when a new frame arrives, so only the
		// latest offer is followed.
		return observeOfferResponses().switchMap {
			val offerResponse = it.offer
			val url = offerResponse.apiCallback
			// This call may start a lookup as a side effect. While it runs, the call returns
			// LOADING.
			val offerState = resolveState(url)
			subscribedOffersRelay
				.startWith(mapOf(url to offerState))
				.filter { it.getValue(url).isResolved() }
				.map {
					// isSubscribed is true only for SUBSCRIBED.
					OfferWithSubscribedState(
							offer = offerResponse,
							isSubscribed = it.getValue(url) == SubscriptionState.SUBSCRIBED
					)
				}
				.toFlowable(BackpressureStrategy.LATEST)
		}
	}

	fun subscribe(subscribeUrl: String): Completable {
		// A signed-out user fails at once, and no state is changed.
		if (!userStore.isSignedIn()) return Completable.error(NotSignedInException)
		//noinspection SpellCheckingInspection
		val dateStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date())
		// The state is set when subscribe() is called, not when the Completable is subscribed. A
		// failed request sets it back to UNSUBSCRIBED.
		setState(subscribeUrl, SubscriptionState.SUBSCRIBED)
		return api.subscribeToOffer(subscribeUrl, dateStr).doOnError {
			setState(subscribeUrl, SubscriptionState.UNSUBSCRIBED)
		}
	}

	private fun resolveState(url: String): SubscriptionState {
		// Signed-out users read as UNSUBSCRIBED, with nothing cached or fetched.
		if (!userStore.isSignedIn()) return SubscriptionState.UNSUBSCRIBED
		return synchronized(subscribedOffers) {
			// Through withDefault, an absent url reads as UNKNOWN.
			val cachedSubscriptionState = subscribedOffers.getValue(url)
			if (cachedSubscriptionState == SubscriptionState.UNKNOWN) {
				// Only one lookup runs at a time; other offers stay UNKNOWN meanwhile, so a later
				// resolve retries.
				if (subscriptionDisposable.isDisposed) {
					// Marking the url LOADING keeps later resolves for the same url from starting
					// a second lookup.
					setState(url, SubscriptionState.LOADING)
					// On error, the two writes first let waiting observers see UNSUBSCRIBED, then
					// reset the url to UNKNOWN so a later resolve retries.
					subscriptionDisposable = api.wasOfferSubscribed(url)
						.subscribeOn(Schedulers.io())
						.map {
							if (it.subscribed) SubscriptionState.SUBSCRIBED
							else SubscriptionState.UNSUBSCRIBED
						}
						.subscribeBy(onError = {
							setState(url, SubscriptionState.UNSUBSCRIBED)
							setState(url, SubscriptionState.UNKNOWN)
						}, onSuccess = {
							setState(url, it)
						})
				}
				// LOADING is returned both when this call started the lookup and when another
				// url's lookup blocked it.
				SubscriptionState.LOADING
			} else {
				cachedSubscriptionState
			}
		}
	}

	/**
	 * The lock is reentrant, so resolveState can call this while it already holds the lock.
	 */
	private fun setState(url: String, state: SubscriptionState) = synchronized(subscribedOffers) {
		subscribedOffers[url] = state
		subscribedOffersRelay.accept(subscribedOffers)
	}
}
