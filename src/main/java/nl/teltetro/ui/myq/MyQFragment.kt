/*
 * Builds the MyQ screen from MyQViewModel's LiveData. The header follows the user info, the two
 * list links show their counts in brackets, and three switches mirror and change notification
 * settings. onResume asks the ViewModel to re-sync the notification states and refresh the user,
 * which feeds the observers set up in onViewCreated. Changing the avatar goes from the picker to
 * onActivityResult, then to ImageCropActivity.
 */
package nl.teltetro.ui.myq

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.camera.ImageHelper
import app.util.showAccount
import app.util.showNotLoggedInDialog
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.image.ImageCropActivity
import nl.teltetro.ui.main.MainActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * MyQ home: the profile header, the liked-track and favourite counts that open their lists, links
 * to the account and settings screens, and the notification switches.
 */
class MyQFragment : BaseMiniPlayerFragment() {

    /**
     * The mini player stays collapsed on this screen.
     */
    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    private val viewModel: MyQViewModel by viewModel()
    private val analytics: AnalyticsTracker by inject()
    private val imageHelper by lazy(LazyThreadSafetyMode.NONE) { ImageHelper() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged on every onCreateView, so each view creation, including a return from the back
        // stack, logs the screen again.
        analytics.logScreen("my_q")
        return inflater.inflate(R.layout.fragment_my_q, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val header = view.findViewById<MyQHeaderView>(R.id.myQHeader)
        // The header's login action opens the account screen.
        header.loginListener = { requireActivity().showAccount() }
        // A new avatar is picked from the gallery, then cropped and uploaded by ImageCropActivity.
        header.changeAvatarListener = { imageHelper.pickMedia(this, true) }

        // Favourite tracks open without the sign-in check used for favourite items.
        view.findViewById<TextView>(R.id.myQFavoriteTracks).setOnClickListener { (activity as? MainActivity)?.openMyQFavorites() }
        // Favourites are a signed-in member's; a signed-out person is asked to sign in.
        view.findViewById<TextView>(R.id.myQFavoriteItems).setOnClickListener {
            // The user info is read at tap time, so it counts as signed out until the first value
            // arrives.
            if (viewModel.getUserInfo().value == null) requireActivity().showNotLoggedInDialog() else (activity as? MainActivity)?.openMyQSubscriptions()
        }
        view.findViewById<TextView>(R.id.myQAccount).setOnClickListener { (activity as? MainActivity)?.openMyQProfile() }
        view.findViewById<TextView>(R.id.myQSettings).setOnClickListener { (activity as? MainActivity)?.openMyQSettings() }

        viewModel.getUserInfo().observe(viewLifecycleOwner) { header.userInfo = it }
        viewModel.getFavoriteTracks().observe(viewLifecycleOwner) { resource ->
            // Counts are a signed-in member's.
            val count = resource?.data?.takeIf { it.userInfo != null }?.thumbsUpCount
            // Example: a count of 12 gives the label followed by " (12)"; with no data or no user,
            // only the label is shown.
            view.findViewById<TextView>(R.id.myQFavoriteTracks).text =
                getString(R.string.my_q_favorite_tracks) + if (count == null) "" else " ($count)"
        }
        viewModel.getFavoriteItems().observe(viewLifecycleOwner) { resource ->
            val count = resource?.data?.takeIf { it.userInfo != null }?.favoritesCount
            view.findViewById<TextView>(R.id.myQFavoriteItems).text =
                getString(R.string.my_q_favorite_items) + if (count == null) "" else " ($count)"
        }

        // Each switch shows the ViewModel's stored value and sends user changes to its update
        // method.
        bindSwitch(R.id.myQCallToActionSwitch, viewModel.getCallToActionEnabled(), viewModel::updateCallToActionNotification)
        bindSwitch(R.id.myQMessagesSwitch, viewModel.getMessagesEnabled(), viewModel::updateMessagesNotification)
        bindSwitch(R.id.myQCommentsSwitch, viewModel.getCommentsEnabled(), viewModel::updateCommentsNotification)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the notification states and the user on each resume, so the switches and header
        // catch changes made elsewhere.
        viewModel.syncNotificationStates()
        viewModel.refreshUser()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 103 is ImageHelper's pick request.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // The picked image goes to the crop screen; cancelled picks and other request codes
            // are ignored.
            data?.data?.let { ImageCropActivity.start(this, it) }
        }
    }

    private fun bindSwitch(id: Int, state: androidx.lifecycle.LiveData<Boolean>, update: (Boolean) -> Unit) {
        // Only called from onViewCreated, where requireView has a view.
        val switch = requireView().findViewById<SwitchCompat>(id)
        // The listener is detached while the stored state is shown, so only user changes update it.
        val listener = CompoundButton.OnCheckedChangeListener { _, checked -> update(checked) }
        state.observe(viewLifecycleOwner) { enabled ->
            switch.setOnCheckedChangeListener(null)
            // A null state shows as off.
            switch.isChecked = enabled == true
            switch.setOnCheckedChangeListener(listener)
        }
    }

    companion object {
        fun newInstance() = MyQFragment()
    }
}
