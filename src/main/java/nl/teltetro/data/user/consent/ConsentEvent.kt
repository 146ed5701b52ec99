/*
 * Events the consent manager emits: a consent view to show or dismiss, a library error, or granted
 * consents.
 */
package nl.teltetro.data.user.consent

import android.view.View

sealed class ConsentEvent {
    data class PresentConsentUi(val view: View) : ConsentEvent()
    data class DismissConsentUi(val view: View) : ConsentEvent()
    data class ConsentError(val error: Throwable) : ConsentEvent()
    data class ConsentGiven(val consents: Consents) : ConsentEvent()
}
