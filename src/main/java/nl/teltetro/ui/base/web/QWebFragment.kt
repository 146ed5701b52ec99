/*
 * Shows one URL in a HybridView web view and connects that view's callbacks to the rest of the
 * app. newInstance packs the URL, title and button flags into the fragment arguments, and lazy
 * properties read them back. onViewCreated loads the page, reports it to the shared
 * PlayerViewModel, configures the toolbar and installs lambdas for page events, file choosing and
 * camera, microphone and location requests. Those requests go to lazily created handler objects,
 * and system permission and activity results are routed back to the same instances. Prompt and
 * alert dialogs reply to the page through HybridView send methods.
 */
package nl.teltetro.ui.base.web

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import app.camera.ImageHelper
import app.util.openWebUrl
import app.util.showDialog
import app.util.showNotLoggedInDialog
import app.util.showPromptDialog
import nl.teltetro.app.R
import nl.teltetro.ui.base.AlertEvent
import nl.teltetro.ui.base.AudioPermissionHandler
import nl.teltetro.ui.base.BackEvent
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.CloseEvent
import nl.teltetro.ui.base.FileChooser
import nl.teltetro.ui.base.GeolocationPermissionHandler
import nl.teltetro.ui.base.HybridEvent
import nl.teltetro.ui.base.HybridView
import nl.teltetro.ui.base.NavigateEvent
import nl.teltetro.ui.base.OpenEvent
import nl.teltetro.ui.base.PlayAudio
import nl.teltetro.ui.base.Prompt
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.base.ReloadEvent
import nl.teltetro.ui.base.Resettable
import nl.teltetro.ui.base.RetryEvent
import nl.teltetro.ui.base.ShareEvent
import nl.teltetro.ui.base.VideoPermissionHandler
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.PlayerViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class QWebFragment : BaseMiniPlayerFragment(), Resettable {
    private val viewModel: PlayerViewModel by sharedViewModel()

    /**
     * Read first in onViewCreated; if there are no arguments or no URL, the fragment fails there,
     * so it has to be built through newInstance.
     */
    private val url by lazy { arguments?.getString("nl.teltetro.app.URL") ?: throw UnsupportedOperationException("Rely on newInstance(..) to build the QWebFragment") }
    private val title by lazy { arguments?.getString("WEBVIEW_TITLE") ?: "" }
    /**
     * The true fallback applies only when arguments is null, because a present Bundle returns
     * false for a missing boolean key.
     */
    private val withBackButton by lazy { arguments?.getBoolean("WITH_BACKBUTTON") ?: true }
    private val withShareButton by lazy { arguments?.getBoolean("WITH_SHARE_BUTTON") ?: true }
    private val imageHelper by lazy { ImageHelper() }

    /**
     * Created without synchronization; the shown accesses all come from fragment callbacks and the
     * web view lambdas below.
     */
    private val cameraHandler: VideoPermissionHandler by lazy(LazyThreadSafetyMode.NONE) { VideoPermissionHandler(this) }
    private val locationHandler: GeolocationPermissionHandler by lazy(LazyThreadSafetyMode.NONE) { GeolocationPermissionHandler(this) }
    private val audioCaptureHandler: AudioPermissionHandler by lazy(LazyThreadSafetyMode.NONE) { AudioPermissionHandler(this) }
    private val webHandler: FileChooser by lazy(LazyThreadSafetyMode.NONE) { FileChooser(this, imageHelper) }

    companion object {
        fun newInstance(url: String, title: String = "", withBackButton: Boolean = true, withShareButton: Boolean = true) = QWebFragment().apply {
            arguments = bundleOf(
                "nl.teltetro.app.URL" to url,
                "WEBVIEW_TITLE" to title,
                "WITH_BACKBUTTON" to withBackButton,
                "WITH_SHARE_BUTTON" to withShareButton
            )
        }
    }

    private fun handleLocationPermissionRequest(origin: String, callback: GeolocationPermissions.Callback) {
        locationHandler.requestLocation(origin, callback)
    }

    private fun handleCameraPermissionRequest(permissionRequest: PermissionRequest) {
        cameraHandler.onPermissionRequest(permissionRequest)
    }

    private fun handleAudioCapturePermissionRequest(permissionRequest: PermissionRequest) {
        audioCaptureHandler.onPermissionRequest(permissionRequest)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_qweb, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Zero clears any system UI flags left on the window, so the status and navigation bars
        // show again.
        requireActivity().window.decorView.systemUiVisibility = 0

        val hybridView = requireView().findViewById<HybridView>(R.id.webview)

        // The URL is passed to the shared view model before the web view starts loading it.
        viewModel.openUrl(url)
        hybridView.loadUrl(url)

        requireView().findViewById<QToolbar>(R.id.toolbar).title = title
        // INVISIBLE hides a button but keeps its space in the toolbar, so the title does not
        // shift.
        requireView().findViewById<QToolbar>(R.id.toolbar).findViewById<ImageButton>(R.id.ivBack).visibility = if (withBackButton) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<QToolbar>(R.id.toolbar).findViewById<ImageButton>(R.id.shareButton).visibility = if (withShareButton) View.VISIBLE else View.INVISIBLE

        // Only RefreshEvent and ShareEvent are acted on; every other toolbar event is ignored.
        requireView().findViewById<QToolbar>(R.id.toolbar).onClickListener = {
            when (it) {
                // RefreshEvent leaves the screen through the activity's back handling.
                RefreshEvent -> activity?.onBackPressed()
                ShareEvent -> shareText(url)
                else -> {}
            }
        }

        // Each lambda below calls back into this fragment, so requests from the page are served by
        // the handlers held here.
        hybridView.eventListener = { hybridEvent ->
            handleHybridEvent(hybridEvent)
        }

        hybridView.fileChooserHandler = {
            handleFileChooser(it)
        }

        hybridView.locationPermissionHandler = { s, callback ->
            handleLocationPermissionRequest(s, callback)
        }

        hybridView.cameraPermissionHandler = {
            handleCameraPermissionRequest(it)
        }

        hybridView.audioCapturePermissionHandler = {
            handleAudioCapturePermissionRequest(it)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The handlers are asked in order, and || stops at the first one that returns true. For
        // example, when the file chooser claims a result, the camera, location and audio handlers
        // never see it.
        if (webHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
            || cameraHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
            || locationHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
            || audioCaptureHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ) {
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to the file chooser, which delivers picked files to the
        // page's upload callback.
        webHandler.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The mini player stays hidden while this page is shown.
     */
    override val miniPlayerState get() = MiniPlayerState.HIDDEN

    override fun reset() {
        // Scrolls the web view back to the top while the fragment is started
        view?.findViewById<HybridView>(R.id.webview)?.post {
            // Because post runs later, the fragment may have stopped in the meantime. The check
            // skips the animation then, and it also keeps requireView from being called without a
            // view.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Animates scrollY from its current value, for example 1200, down to 0 over 500
                // ms.
                ObjectAnimator.ofInt(requireView().findViewById<HybridView>(R.id.webview), "scrollY", requireView().findViewById<WebView>(R.id.webview).scrollY, 0).setDuration(500).start()
            }
        }
    }

    private fun handleHybridEvent(it: HybridEvent) {
        // Singleton events are matched with == and event classes with is. Branches are tried top
        // to bottom, and anything unmatched is only logged.
        when {
            // Closing pauses audio, and a retry later restores it through the view model.
            it == CloseEvent -> viewModel.pauseAudioForVideo()
            it == RetryEvent -> viewModel.restoreAudio()
            it is NavigateEvent -> showMessageEvent(it)
            it is ReloadEvent -> activity?.showNotLoggedInDialog()
            it is BackEvent -> {}
            it is Prompt -> handlePromptEvent(it)
            it is AlertEvent -> handleAlertEvent(it)
            // The page can start a station by id in the shared player.
            it is PlayAudio -> viewModel.loadChannel(it.stationId)
            it is OpenEvent -> {
                viewModel.pausePlayback()
            }
            else -> Timber.d("QWebFragment not interested in $it")
        }
    }

    private fun showMessageEvent(it: NavigateEvent) {
        // In-app links open only when the host is MainActivity; in any other activity the event
        // does nothing.
        if (it.inApp) {
            (activity as? MainActivity)?.openUrl(it.url)
        } else {
            try {
                // Failures opening an external link are logged, not thrown, so a bad URL cannot
                // crash the fragment.
                openWebUrl(it.url)
            } catch (e: Exception) {
                Timber.e(e, "Something went wrong while trying to handle ${it.url}: ${e.message}")
            }
        }
    }

    private fun handlePromptEvent(prompt: Prompt) {
        // Both buttons answer the page: positive sends the typed text, and negative sends a reply
        // without text.
        activity?.showPromptDialog(
            title = prompt.title,
            button = prompt.button,
            defaultValue = prompt.defaultValue,
            placeholder = prompt.placeholder,
            onPositiveButtonListener = {
                requireView().findViewById<HybridView>(R.id.webview).sendPromptText(it)
            },
            onNegativeButtonListener = {
                requireView().findViewById<HybridView>(R.id.webview).sendPrompt()
            },
            keyboard = prompt.keyboard
        )
    }

    private fun handleAlertEvent(alert: AlertEvent) {
        // The page is told the alert was dismissed only when the user confirms it.
        activity?.showDialog(
            title = alert.title,
            buttonTitle = alert.button,
            onConfirm = {
                requireView().findViewById<HybridView>(R.id.webview).sendDidAlert()
            }
        )
    }

    private fun handleFileChooser(uploadMessage: ValueCallback<Array<Uri>>) {
        // The callback is kept by FileChooser until the result comes back through
        // onActivityResult.
        webHandler.openChooser(uploadMessage)
    }

    private fun shareText(uriString: String) {
        // The share sheet sends the page URL as plain text, with the same string as the subject
        // and the chooser title.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_article))
            putExtra(Intent.EXTRA_TEXT, uriString)
        }, getString(R.string.share_article)))
    }
}
