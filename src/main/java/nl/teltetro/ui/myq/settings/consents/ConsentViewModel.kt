/*
 * Carries consent events from the consent manager's statusStream to the main thread and exposes
 * them as LiveData for the screen. The screen forwards attach and showPurposes calls back to the
 * manager.
 */
package nl.teltetro.ui.myq.settings.consents

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import nl.teltetro.data.user.consent.ConsentEvent
import nl.teltetro.data.user.consent.ConsentManager

class ConsentViewModel(private val consentManager: ConsentManager) : ViewModel() {
    private val _consentState = MutableLiveData<ConsentEvent>()
    val consentState: LiveData<ConsentEvent>
        get() = _consentState

    /**
     * The subscription starts when the view model is built. An event that arrives before the
     * activity observes is kept as the latest LiveData value, and onCleared ends the subscription.
     */
    private val disposable: Disposable =
        consentManager.statusStream
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                _consentState.value = it
            })

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }

    fun requestConsents(activity: AppCompatActivity) {
        consentManager.attach(activity)
    }

    fun reload() {
        consentManager.showPurposes()
    }
}
