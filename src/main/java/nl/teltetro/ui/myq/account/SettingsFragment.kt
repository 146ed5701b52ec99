/*
 * Shows the settings screen, with links to the about, privacy and contact web pages, to onboarding
 * and to consents, plus return and logout entries that appear only while a user is signed in. The
 * click listeners set in onViewCreated call small private handlers. Each handler opens a URL,
 * starts another activity, asks the host MainActivity to open the profile, or calls signOut on
 * SettingsViewModel. The fragment watches the view model's currentUser to show or hide entries,
 * and its loginState to leave the screen once sign-out succeeds. The lookups in onViewCreated rely
 * on the layout inflated in onCreateView.
 */
package nl.teltetro.ui.myq.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.Status
import app.util.openWebUrl
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.myq.settings.consents.ConsentsActivity
import nl.teltetro.ui.onboarding.OnboardingActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BaseMiniPlayerFragment() {

    companion object {

        fun newInstance() = SettingsFragment()
    }

    private val viewModel by viewModel<SettingsViewModel>()
    private val analytics by inject<AnalyticsTracker>()

    /**
     * The mini player stays collapsed on this screen; this value is handed to the base class
     * through the miniPlayerState override.
     */
    private val toolbarMode = MiniPlayerState.SHOW_COLLAPSED

    override val miniPlayerState = toolbarMode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<QToolbar>(ResourceIds.TOOLBAR)
        val toolbarTitle = getString(R.string.settings)
        toolbar.title = toolbarTitle
        // Only a RefreshEvent from the toolbar closes the screen; any other event type is ignored.
        toolbar.onClickListener = { event ->
            if (event is RefreshEvent) {
                activity?.onBackPressed()
            }
        }

        requireView().findViewById<TextView>(ResourceIds.ITEM_ABOUT_APP).setOnClickListener {
            onLinkClick("https://radio.example${getString(R.string.about_path)}")
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_ONBOARDING).setOnClickListener {
            onOnboardingClick()
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_PRIVACY).setOnClickListener {
            onLinkClick(getString(R.string.privacy_url))
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_CONSENTS).setOnClickListener {
            onConsentsClick()
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_CONTACT).setOnClickListener {
            onLinkClick("https://radio.example${getString(R.string.contact_path)}")
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_RETURN).setOnClickListener {
            onReturnClick()
        }
        requireView().findViewById<TextView>(ResourceIds.ITEM_LOGOUT).setOnClickListener {
            onLogoutClick()
        }

        // A null user hides both the return and logout entries, and any non-null UserInfo shows
        // them. Because the observer is tied to viewLifecycleOwner, it is removed when the view is
        // destroyed.
        viewModel.currentUser.observe(viewLifecycleOwner) { user ->
            val userLoggedIn = user != null
            requireView().findViewById<TextView>(ResourceIds.ITEM_RETURN).visibility = if (userLoggedIn) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(ResourceIds.ITEM_LOGOUT).visibility = if (userLoggedIn) View.VISIBLE else View.GONE
        }

        // Only SUCCESS does anything here, popping back once sign-out completes. Loading and error
        // states leave the screen unchanged.
        viewModel.loginState.observe(viewLifecycleOwner) { event ->
            when (event.status) {
                Status.SUCCESS -> activity?.onBackPressed()
                else -> {}
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The screen is logged each time the view is created, including when the fragment comes
        // back from the back stack.
        analytics.logScreen("settings")
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onLogoutClick() {
        logout()
    }

    private fun onReturnClick() {
        returnToMain()
    }

    private fun onConsentsClick() {
        openConsents()
    }

    private fun onOnboardingClick() {
        openOnboarding()
    }

    private fun onLinkClick(link: String) {
        openUrl(link)
    }

    private fun logout() {
        viewModel.signOut()
    }

    /**
     * Thanks to the safe cast, the click does nothing when the host activity is not a
     * MainActivity.
     */
    private fun returnToMain() {
        (activity as? MainActivity)?.openMyQProfile()
    }

    /**
     * requireContext throws if the fragment is no longer attached when the click arrives.
     */
    private fun openConsents() {
        ConsentsActivity.start(requireContext())
    }

    private fun openOnboarding() {
        startActivity(OnboardingActivity.createIntent(requireContext()))
    }

    private fun openUrl(url: String) {
        openWebUrl(url)
    }
}
