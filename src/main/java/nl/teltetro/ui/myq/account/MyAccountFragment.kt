/*
 * Shows an account screen whose view is built in onCreateView, which logs a screen view and
 * inflates the layout, and is then wired up in onViewCreated. There the toolbar gets its title and
 * click handler, and two buttons are bound: one hands off to the activity's showAccount extension,
 * the other opens a web page through MainActivity.
 */
package nl.teltetro.ui.myq.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.showAccount
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.main.MainActivity
import org.koin.android.ext.android.inject

class MyAccountFragment : BaseMiniPlayerFragment() {

    private val analytics by inject<AnalyticsTracker>()
    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    /**
     * Runs after onCreateView, so requireView() returns the inflated layout; each lookup assumes
     * the id exists in that layout, otherwise findViewById yields null and the assignment throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<QToolbar>(ResourceIds.toolbar).title = getString(R.string.my_account)
        // Only a RefreshEvent from the toolbar has an effect, navigating back through the
        // activity; every other event falls into the empty branch.
        requireView().findViewById<QToolbar>(ResourceIds.toolbar).onClickListener = {
            when (it) {
                is RefreshEvent -> activity?.onBackPressed()
                else -> {}
            }
        }
        requireView().findViewById<TextView>(ResourceIds.showAccountButton).setOnClickListener {
            openSupportPage()
        }
        requireView().findViewById<TextView>(ResourceIds.deleteAccountButton).setOnClickListener {
            openDeleteAccountPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged each time the view is created, so a fragment that comes back from the back stack
        // and rebuilds its view logs the screen again.
        analytics.logScreen("my_account")
        return inflater.inflate(R.layout.my_account_fragment, container, false)
    }

    /**
     * The cast throws if the hosting activity is not a MainActivity, and the path resource is
     * appended unchanged to a fixed base address.
     */
    private fun openDeleteAccountPage() {
        (requireActivity() as MainActivity).openWebPage("https://station.example" + getString(R.string.delete_account_path))
    }

    private fun openSupportPage() {
        requireActivity().showAccount()
    }

    companion object {

        fun newInstance(): MyAccountFragment {
            return MyAccountFragment()
        }
    }
}
