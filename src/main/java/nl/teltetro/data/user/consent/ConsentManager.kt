package nl.teltetro.data.user.consent

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import d.f.a.c_2
import d.k.a.l.h_2
import d.k.a.l.p
import d.k.a.l.t.j_2
import d.k.a.l.t.o_2

/**
 * Observes the attached owner's lifecycle: onCreate builds the manager, onDestroy disposes it and
 * detaches.
 */
class ConsentManager(
    private val config: o_2,
    private val consentRepository: ConsentRepository,
    private val authId: String
) : DefaultLifecycleObserver {
    private var lifecycleOwner: LifecycleOwner? = null
    private var cmpManager: d.k.a.c_2? = null

    private val statusRelay = c_2.f0<ConsentEvent>()
    val statusStream = statusRelay.A()

    private fun disposeManager() {
        cmpManager?.d()
        cmpManager = null
    }

    private fun unregisterLifecycle() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }

    private fun initManager(activity: AppCompatActivity) {
        val cmpCallback = ConsentCallback()
        cmpManager = d.k.a.i.b_2.a(config, activity, cmpCallback)
    }

    private fun registerLifecycle(lifecycleOwner: LifecycleOwner) {
        // Drops any earlier owner first, so only one lifecycle drives this instance at a time.
        this.lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Missing data becomes an empty string and an empty set, never null.
     */
    private fun j_2.toConsents(): Consents {
        return Consents(
            consentString = b()?.a()?.b().orEmpty(),
            acceptedCategories = b()?.a()?.a()?.toSet().orEmpty()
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
        // Runs before unregistering, leaving a null manager for the next attach.
        disposeManager()
        unregisterLifecycle()
    }

    fun attach(
        activity: AppCompatActivity
    ) {
        // Attaching after onCreate still works, because the lifecycle replays past events to a
        // newly added observer.
        registerLifecycle(activity)
    }

    fun sendConsentAuth() {
        cmpManager?.apply { e(authId) }
            ?: throw IllegalArgumentException("Must call initManager with an AppCompatActivity first!")
    }

    fun showPurposes() {
        cmpManager?.apply { f("PRIVACY_MANAGER_ID", p.PURPOSES, d.k.a.k.a.GDPR) }
            ?: throw IllegalArgumentException("Must call initManager with an AppCompatActivity first!")

    }

    inner class ConsentCallback : d.k.a.b_2 {
        override fun a(error: Throwable) {
            statusRelay.h(ConsentEvent.ConsentError(error))
        }

        override fun b(sPConsents: j_2) {}

        override fun c(consent: j_2) {
            val consents = consent.toConsents()

            // Subscribers see the event before the consents are saved.
            statusRelay.h(ConsentEvent.ConsentGiven(consents))
            consentRepository.save(consents)
        }

        override fun d(url: String) {}

        override fun e(view: View) {
            statusRelay.h(ConsentEvent.DismissConsentUI(view))
        }

        override fun f(view: View, consentAction: h_2): h_2 = consentAction

        override fun g(message: d.k.a.h.h.b_2, messageController: d.k.a.a) {}

        override fun i(view: View) {
            statusRelay.h(ConsentEvent.PresentConsentUI(view))
        }
    }
}
