/*
 * Wraps the Sourcepoint consent library for one activity and reports its callbacks as ConsentEvent
 * values on statusStream. attach registers this object as a lifecycle observer. onCreate then
 * builds the library when the owner is an AppCompatActivity, and onDestroy disposes it and
 * unregisters. sendConsentAuth and showPurposes work only between those two points, while the
 * library exists. Granted consents are both emitted on the stream and saved through the
 * repository.
 */
package nl.teltetro.data.user.consent

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jakewharton.rxrelay2.BehaviorRelay
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.makeConsentLib
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class ConsentManager(
    private val config: SpConfig,
    private val consentRepository: ConsentRepository,
    private val authId: String
) : DefaultLifecycleObserver {
    private var lifecycleOwner: LifecycleOwner? = null
    private var cmpManager: SpConsentLib? = null

    /**
     * BehaviorRelay keeps the latest event and replays it to each new subscriber, so a late
     * observer still sees the current state; unlike a subject it never terminates, so a
     * ConsentError is just another value.
     */
    private val statusRelay = BehaviorRelay.create<ConsentEvent>()
    /**
     * hide() exposes the relay only as an Observable, so callers can listen but cannot push
     * events.
     */
    val statusStream = statusRelay.hide()

    private fun disposeManager() {
        cmpManager?.dispose()
        cmpManager = null
    }

    private fun unregisterLifecycle() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }

    private fun initManager(activity: AppCompatActivity) {
        val cmpCallback = ConsentCallback()
        cmpManager = makeConsentLib(config, activity, cmpCallback)
    }

    /**
     * Drops any earlier owner before adding the new one, so only one lifecycle drives this
     * manager. Adding an observer to a lifecycle that is already created replays onCreate, so
     * attaching late still builds the library.
     */
    private fun registerLifecycle(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Missing GDPR data maps to an empty string and an empty set, so such a result yields Consents
     * with every purpose flag false.
     */
    private fun SPConsents.toConsents(): Consents {
        return Consents(
            consentString = gdpr?.consent?.euconsent.orEmpty(),
            acceptedCategories = gdpr?.consent?.acceptedCategories?.toSet().orEmpty()
        )

    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        (owner as? AppCompatActivity)?.let {
            initManager(it)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The library is released first; afterwards cmpManager stays null until another onCreate.
        disposeManager()
        unregisterLifecycle()
    }

    infix fun attach(
        activity: AppCompatActivity
    ) {
        registerLifecycle(activity)
    }

    /**
     * Loads the consent message for authId; throws when called before onCreate or after onDestroy.
     */
    fun sendConsentAuth() {
        cmpManager?.apply { loadMessage(authId) }
            ?: throw IllegalArgumentException("Must call initManager with an AppCompatActivity first!")
    }

    /**
     * Opens the privacy manager on its purposes tab for the GDPR campaign, with the same
     * precondition as sendConsentAuth.
     */
    fun showPurposes() {
        cmpManager?.apply { loadPrivacyManager("PRIVACY_MANAGER_ID", PMTab.PURPOSES, CampaignType.GDPR) }
            ?: throw IllegalArgumentException("Must call initManager with an AppCompatActivity first!")

    }

    /**
     * Inner class so the callbacks can reach statusRelay, consentRepository and toConsents of the
     * enclosing manager.
     */
    inner class ConsentCallback : SpClient {
        override fun onError(error: Throwable) {
            statusRelay.accept(ConsentEvent.ConsentError(error))
        }

        override fun onSpFinished(sPConsents: SPConsents) {}

        override fun onConsentReady(consent: SPConsents) {
            val consents = consent.toConsents()

            // Subscribers get ConsentGiven before the store is written, so reading the repository
            // in direct response may still return the previous consents.
            statusRelay.accept(ConsentEvent.ConsentGiven(consents))
            consentRepository.save(consents)
        }

        override fun onNoIntentActivitiesFound(url: String) {}

        override fun onUIFinished(view: View) {
            statusRelay.accept(ConsentEvent.DismissConsentUi(view))
        }

        /**
         * Returns the action unchanged, letting the library apply the user's choice as is.
         */
        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction = consentAction

        override fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController) {}

        override fun onUIReady(view: View) {
            statusRelay.accept(ConsentEvent.PresentConsentUi(view))
        }
    }
}
