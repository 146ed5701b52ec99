/*
 * Contract exposing the current offer and one-shot errors, with lifecycle hooks and a subscribe
 * action.
 */
package nl.teltetro.ui.offer

import androidx.lifecycle.LiveData
import app.di.Event

interface OfferViewModel {

    fun start()
    fun stop()
    fun onCleared()

    val offer: LiveData<OfferData>
    val errors: LiveData<Event<Throwable>>

    fun subscribe(offer: OfferData)
}
