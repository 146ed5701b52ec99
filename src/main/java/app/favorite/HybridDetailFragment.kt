/*
 * Shows one HybridDetailItem in a hybrid web view with a toolbar, with the mini player collapsed
 * underneath. The item travels through the arguments bundle built by newInstance, is handed to
 * FavoriteViewModel in onCreate, and returns through currentItem to set the toolbar title and load
 * the hybrid source. Toolbar clicks and hybrid view events go either to the fragment's own
 * FavoriteViewModel or to the activity-shared PlayerViewModel. Observers bound to
 * viewLifecycleOwner turn share, favorite and error events into a share chooser, the like state or
 * dialogs.
 */
package app.favorite

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.util.openWebUrl
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import kotlinx.android.synthetic.main.fragment_hybrid_detail.*
import nl.teltetro.app.R
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.CloseEvent
import nl.teltetro.ui.base.UiEvent
import nl.teltetro.ui.base.LikeClickEvent
import nl.teltetro.ui.base.NavigateEvent
import nl.teltetro.ui.base.OpenEvent
import nl.teltetro.ui.base.PlayAudio
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.base.ReloadEvent
import nl.teltetro.ui.base.RetryEvent
import nl.teltetro.ui.base.ShareEvent
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.PlayerViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class HybridDetailFragment : BaseMiniPlayerFragment() {
    companion object {
        private const val ARG_ITEM = "nl.teltetro.app.ITEM"

        /**
         * Only supported way to build this fragment, since onCreate throws when the item argument
         * is absent; the item must be Parcelable because it is read back with getParcelable.
         */
        fun newInstance(item: HybridDetailItem): HybridDetailFragment {
            val args = bundleOf(HybridDetailFragment.ARG_ITEM to item)
            val fragment = HybridDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment and fed the item in onCreate, while mainViewModel is scoped to the
     * activity, so playback calls here reach the player shared with other screens.
     */
    private val viewModel by viewModel<FavoriteViewModel>()
    private val mainViewModel by sharedViewModel<PlayerViewModel>()

    /**
     * Lazy because requireContext only works once the fragment is attached; the color is resolved
     * on the first read of defaultStatusBarColor.
     */
    private val toolbarColorLazy = lazy { ContextCompat.getColor(requireContext(), R.color.qToolbarBackgroundColor) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or missing item, for example after a plain constructor call, throws
        // UnsupportedOperationException instead of showing an empty screen.
        arguments?.getParcelable<HybridDetailItem>(ARG_ITEM)?.let {
            viewModel.selectItem(it)
        } ?: throw UnsupportedOperationException("HybridDetailFragment should be instantiated using .newInstance(HybridDetailItem)")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_hybrid_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both steps use the synthetic view accessors, so they must run here after inflation and
        // not in onCreate.
        observeViewModel()
        bindListeners()
    }

    override val defaultStatusBarColor: Int get() = toolbarColorLazy.value

    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    /**
     * Pauses the hybrid view before the fragment's own pause; onResume mirrors this by resuming it
     * only after super.onResume.
     */
    override fun onPause() {
        hybridView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hybridView.onResume()
    }

    private fun bindListeners() {
        // RefreshEvent leaves the screen, ShareEvent asks the view model for openDetailEvent
        // (which ends in shareUrl), and LikeClickEvent passes the toolbar's liked flag to
        // toggleFavorite.
        hybridToolbar.onClickListener = {
            when {
                it is RefreshEvent -> activity?.onBackPressed()
                it is ShareEvent -> viewModel.openDetail()
                it is LikeClickEvent -> viewModel.toggleFavorite(it.liked)
            }
        }
        hybridView.eventListener = ::handleHybridEvent
    }

    private fun observeViewModel() {
        viewModel.openDetailEvent.observe(viewLifecycleOwner, Observer { event ->
            when (val item = event?.getContentIfNotHandled()) {
                is HybridDetailItem -> shareUrl(item.url ?: item.hybrid.src)
                // Null content is ignored; other item types are only logged.
                null -> {}
                else -> Timber.w("How to share: $item is currently undefined!")
            }
        })

        viewModel.favoriteState.observe(viewLifecycleOwner, Observer {
            // A null favorite state counts as not liked.
            hybridToolbar.liked = it == true
        })

        viewModel.currentItem.observe(viewLifecycleOwner, Observer {
            // Other item types are ignored; a null subtitle gives an empty title.
            if (it is HybridDetailItem) {
                hybridToolbar.title = it.subtitle ?: ""
                hybridView.loadUrl(it.hybrid.src)
            }
        })

        // NotSignedInException and NoNetworkException are matched by equality as single objects;
        // any other non-null error shows the general dialog.
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { event ->
            when (event?.getContentIfNotHandled()) {
                null -> {}
                NotSignedInException -> { activity?.showNotLoggedInDialog() }
                NoNetworkException -> { activity?.showNoNetworkDialog() }
                else -> activity?.showGeneralErrorDialog()
            }
        })
    }

    private fun shareUrl(url: String) {
        // Plain-text ACTION_SEND with the URL as body; the chooser reuses the subject string as
        // its title.
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_article))
            putExtra(Intent.EXTRA_TEXT, url)
        }

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_article)))
    }

    private fun handleHybridEvent(event: UiEvent) {
        // CloseEvent and RetryEvent are matched by equality, the rest by type; anything unmatched
        // is only logged at debug level.
        when {
            event == CloseEvent -> {
                mainViewModel.pauseAudioForVideo()
            }
            event == RetryEvent -> {
                mainViewModel.restoreAudio()
            }
            event is NavigateEvent -> handleOpenEvent(event)
            event is ReloadEvent -> activity?.showNotLoggedInDialog()
            event is PlayAudio -> mainViewModel.loadChannel(event.stationId)
            event is OpenEvent -> mainViewModel.pausePlayback()
            else -> Timber.d("HybridDetailFragment not interested in $event")
        }
    }

    private fun handleOpenEvent(event: NavigateEvent) {
        // In-app links open only when the host activity is a MainActivity, otherwise nothing
        // happens; external links go through openWebUrl, and any exception it throws is logged
        // rather than propagated.
        if (event.inApp) {
            (activity as? MainActivity)?.openWebPage(event.url)
        } else {
            try {
                openWebUrl(event.url)
            } catch (e: Exception) {
                Timber.e(e, "Something went wrong while trying to handle ${event.url}: ${e.message}")
            }
        }
    }
}
