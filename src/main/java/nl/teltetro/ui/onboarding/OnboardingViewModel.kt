/*
 * Holds the onboarding cards for the fragment and records in the store that onboarding was
 * completed.
 */
package nl.teltetro.ui.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.onboarding.OnboardingCard
import app.onboarding.CookieConsentStore

class OnboardingViewModel(private val onboardingStore: CookieConsentStore) : ViewModel() {

    private val cardsLiveData = MutableLiveData<Array<OnboardingCard>>()
    val cards: LiveData<Array<OnboardingCard>> get() = cardsLiveData

    /**
     * Published once at construction with every OnboardingCard value, in declaration order.
     */
    init {
        cardsLiveData.value = OnboardingCard.values()
    }

    fun completeOnboarding() {
        onboardingStore.setOnboardingCompleted(true)
    }

}
