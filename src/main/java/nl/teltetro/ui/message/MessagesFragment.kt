/*
 * Runs a chat screen: a paged message list with the newest message at the bottom, and a bottom bar
 * for sending text, recorded audio, and captured or picked media. onViewCreated wires the bottom
 * bar and list, then observes the view model's LiveData for messages, network state, playback
 * state, unread count, keyboard state and send results, and turns each into adapter or visibility
 * changes. Audio taps on list items go through a PlaybackController built on the injected message
 * store, which is released in onStop. A scroll-to-bottom observer is registered in onResume and
 * removed in onPause. The last sent text is kept so the send-error dialogs can retry it.
 */
package nl.teltetro.ui.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_messages.*
import kotlinx.android.synthetic.main.view_messaging_bottom_bar.view.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.Status
import nl.teltetro.data.exception.ApiErrorException
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.MediaType
import app.chat.state.MessageItemState
import app.chat.state.MessageItem
import app.ui.KeyboardState
import app.audio.PlaybackController
import app.audio.AudioRecorder
import app.camera.ImageHelper
import nl.teltetro.notifications.QMessagingService
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.Resettable
import nl.teltetro.ui.image.ImageDetailActivity
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.video.VideoDetailActivity
import app.util.hasPermission
import app.util.hideKeyboard
import app.util.isImage
import app.util.isNetworkConnected
import app.util.isVideo
import app.util.openWebUrl
import app.util.popIn
import app.util.popOut
import app.util.showAccount
import app.util.showErrorDialog
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNoNetworkRetryDialog
import app.util.showNotLoggedInDialog
import app.util.showPickerDialog
import app.util.slideOutFromTop
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Resettable is met by reset, which smooth-scrolls the list back to the newest message.
 */
class MessagesFragment : BaseMiniPlayerFragment(), Resettable {
    companion object {

    }

    /**
     * showMiniPlayer returns this flag, so the mini player's visibility follows it.
     */
    private var backAllowed: Boolean = false
    /**
     * Set by the scroll-to-bottom tab. While true, any scroll that leaves position 0 off the top
     * jumps straight back to 0. It is cleared once position 0 is the first visible item.
     */
    private var autoScrollPending: Boolean = false
    /**
     * Holds the result of request 2001. The record button checks the permission itself through
     * hasPermission rather than reading this flag.
     */
    private var audioPermissionGranted: Boolean = false
    /**
     * Holds the result of request 2002. A grant opens the media picker at once.
     */
    private var storagePermissionGranted: Boolean = false
    /** The text of the last send, or null when it sent the recorded audio. */
    private var lastSentText: String? = null
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    override val defaultStatusBarColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.statusBarGrey) }
    override val showMiniPlayer: Boolean
        get() = backAllowed
    /**
     * Fixed at HIDDEN for this screen.
     */
    override val miniPlayerState: BaseMiniPlayerFragment.MiniPlayerState = BaseMiniPlayerFragment.MiniPlayerState.HIDDEN

    private val viewModel: MessageViewModel by viewModel()
    private val messageStore: MessageItemState by inject()
    private val analytics: AnalyticsTracker by inject()
    private val audioUtils: AudioRecorder by lazy { AudioRecorder() }
    /**
     * Built on first use over the same message store the adapter's items come from. onStop
     * releases it.
     */
    private val messageListViewModel: PlaybackController<MessageItem> by lazy {
        PlaybackController(messageStore)
    }
    private val mediaPicker: ImageHelper by lazy { ImageHelper() }

    /**
     * NONE skips locking, so the adapter must first be read from a single thread. The callbacks
     * below turn list taps into playback, retry, media and link actions.
     */
    private val messageAdapter: MessageAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MessageAdapter(
            onPlayAudio = { message ->
                when (message.state) {
                    is PausedState -> {
                        // The tap toggles playback: a paused item resumes and a playing item
                        // pauses.
                        messageListViewModel.resumeItem(message)
                    }
                    is PlayingState -> {
                        messageListViewModel.pauseItem(message)
                    }
                    IdleState -> {
                        // Starting from idle needs the network, so without it a dialog is shown
                        // instead.
                        if (requireContext().isNetworkConnected()) {
                            messageListViewModel.playItem(message)
                        } else {
                            requireActivity().showNoNetworkDialog()
                        }
                    }
                    is ErrorState -> {
                        if (requireContext().isNetworkConnected()) {
                            // A failed item shows a general error when online and the no-network
                            // dialog otherwise. In both cases the item is then stopped.
                            requireActivity().showErrorDialog()
                        } else {
                            requireActivity().showNoNetworkDialog()
                        }
                        messageListViewModel.stopItem(message)
                    }
                }
            },
            onSeekAudio = {
                messageListViewModel.seekItem(it)
            },
            onRetryClick = {
                viewModel.dispatchRetry()
            },
            onImageClicked = { _, mediaUrl, mediaType ->
                if (mediaType == MediaType.IMAGE.value) {
                    // An image opens as a one-item list. Media types that match neither IMAGE nor
                    // VIDEO are ignored.
                    ImageDetailActivity.start(requireContext(), arrayListOf(mediaUrl))
                } else if (mediaType == MediaType.VIDEO.value) {
                    VideoDetailActivity.start(requireContext(), mediaUrl.toUri())
                }
            },
            onOnboardingMessageClicked = {
                requireActivity().showAccount()
            },
            onUrlClicked = this::openWebUrl
        )
    }

    override fun onPause() {
        super.onPause()
        // Unregistering an observer that was never registered throws IllegalStateException. The
        // catch logs it instead of crashing when this runs without a matching registration in onResume.
        try {
            messageAdapter.unregisterAdapterDataObserver(scrollToBottomObserver)
        } catch (e: IllegalStateException) {
            Timber.e(e, "Did you forget to register the `scroll to bottom` observer? Probable cause is the onboarding messages that are visible.")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The codes match the requests made in askRecordAudioPermission (2001) and
        // openAttachmentMenu (2002).
        when (requestCode) {
            2001 -> {
                // firstOrNull makes an empty result, as from a cancelled request, count as denied.
                audioPermissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
            }
            2002 -> {
                storagePermissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                // A grant carries on with the attachment pick, so the user does not have to choose
                // it again.
                if (storagePermissionGranted) mediaPicker.pickMedia(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This must stay paired with the unregister in onPause. Registering the same observer twice
        // without removing it throws IllegalStateException.
        messageAdapter.registerAdapterDataObserver(scrollToBottomObserver)
        // Messages reload every time the screen resumes, not only on first display.
        viewModel.reloadMessages()
    }

    override fun onStop() {
        super.onStop()
        // Playback is released whenever the fragment stops.
        messageListViewModel.release()
    }

    // Keeps the list at the newest message when one is inserted while the list is already there
    private
    /**
     * The layout is reversed, so position 0 is the newest message, shown at the bottom. The list
     * follows an insert at 0 only when position 0 was already the first visible item. Example:
     * positionStart 0 with firstVisible 3 means the user is reading older messages, so nothing
     * moves.
     */
    val scrollToBottomObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val linearLayoutManager = messagesRecyclerView.layoutManager as LinearLayoutManager
            val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
            if (positionStart == 0 && firstVisible == 0) {
                messagesRecyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * setupBottomBar also sets up the list, which attaches the adapter before any observer below
     * can submit data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomBar()
        viewModel.getPagedMessages().observe(viewLifecycleOwner, messageAdapter::submitList)
        viewModel.getNetworkState().observe(viewLifecycleOwner) { state ->
            val hasThreads = messageAdapter.itemCount > 0
            if (hasThreads) {
                messageAdapter.setStatus(state.status)
            }

            when (state.status) {
                Status.LOADING -> {
                    // The full-screen spinner shows only while the list is empty.
                    messagesLoadingIncicator.visibility = if (hasThreads) View.GONE else View.VISIBLE
                    messagesErrorLayout.visibility = View.GONE
                }
                Status.SUCCESS -> {
                    messagesLoadingIncicator.visibility = View.GONE
                    messagesErrorLayout.visibility = View.GONE
                    // Message notifications are cleared after a load, whether it succeeded or
                    // failed.
                    QMessagingService.cancelMessageNotifications(requireContext())
                }
                Status.ERROR -> {
                    messagesLoadingIncicator.visibility = View.GONE
                    QMessagingService.cancelMessageNotifications(requireContext())
                    // The error layout and its retry (a refresh) appear only when there is nothing
                    // to show. Otherwise the error reaches the user only through the adapter
                    // status set above.
                    if (!hasThreads) {
                        messagesErrorLayout.setException(state.error)
                        messagesErrorLayout.visibility = View.VISIBLE
                        messagesErrorLayout.onRetry = {
                            viewModel.dispatchRefresh()
                        }
                    }
                }
            }
        }

        // Playback state changes are pushed to the adapter so the matching item can redraw its
        // player.
        viewModel.getMessageStateLiveData().observe(viewLifecycleOwner, messageAdapter::updatePlayingMessage)

        viewModel.getUnreadCountLiveData().observe(viewLifecycleOwner) {
            messagesUnreadMessagesBubbleCounter.text = it.toString()
            // The counter text is always updated, but the bubble is hidden at zero.
            messagesUnreadMessagesBubble.visibility = if (it > 0) View.VISIBLE else View.GONE
        }

        // LOADING resets and clears the bottom bar as soon as a send starts, which is why sendText
        // keeps lastSentText for retries. SUCCESS disables the action icon and ERROR re-enables
        // it.
        viewModel.getSendResults().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    messagesBottomBar.setIdleState()
                    messagesBottomBar.clearInput()
                }
                Status.SUCCESS -> {
                    messagesBottomBar.bottomBarActionIcon.isEnabled = false
                }
                Status.ERROR -> {
                    messagesBottomBar.bottomBarActionIcon.isEnabled = true
                    val throwable = resource.error
                    when (throwable) {
                        // These two exceptions are matched by equality, while ApiErrorException is
                        // matched by type. Each retry calls sendMessage.
                        NoNetworkException -> {
                            requireActivity().showNoNetworkRetryDialog {
                                sendMessage()
                            }
                        }
                        NotSignedInException -> {
                            // Not being signed in offers no retry.
                            requireActivity().showNotLoggedInDialog()
                        }
                        is ApiErrorException -> {
                            // API errors show the error's own message in the dialog.
                            requireActivity().showGeneralErrorDialog(resource.error?.message) {
                                sendMessage()
                            }
                        }
                        else -> {
                            requireActivity().showErrorDialog(onRetry = {
                                sendMessage()
                            })
                        }
                    }
                }
            }
        }

        // Keyboard changes only touch the tab bar and resize the bottom bar when hosted in
        // MainActivity. On close, input focus is cleared in every host. A null value is ignored.
        viewModel.getActivityDelegate(requireActivity()).observe(viewLifecycleOwner) { visibility ->
            if (visibility != null) when (visibility) {
                KeyboardState.OPEN -> {
                    if (activity is MainActivity) {
                        (activity as MainActivity).mainTabBar.visibility = (View.GONE)
                        messagesBottomBar.expand()
                    }
                }
                KeyboardState.CLOSED -> {
                    messagesBottomBar.bottomBarInputField.clearFocus()
                    if (activity is MainActivity) {
                        (activity as MainActivity).mainTabBar.visibility = (View.VISIBLE)
                        messagesBottomBar.collapse()
                    }
                }
            }
        }
    }

    override fun reset() {
        // The safe call makes reset do nothing when the view is not created. The scroll is posted
        // so it runs after pending layout, and it checks the lifecycle at run time so nothing
        // scrolls once the fragment has dropped below STARTED.
        messagesRecyclerView?.let { recyclerView ->
            val lifecycle = lifecycle
            recyclerView.post {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 and 102 read the URI that mediaPicker kept for the capture it launched. 103 reads
        // the chosen file from the result intent. Each of these opens a preview that is passed the
        // bottom bar's current text.
        when (requestCode) {
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mediaPicker.photoUri?.let {
                        MessageImagePreviewActivity.start(this, it, messagesBottomBar.getText())
                    }
                }
            }
            102 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mediaPicker.videoUri?.let {
                        MessageVideoPreviewActivity.start(this, it, messagesBottomBar.getText())
                    }
                }
            }
            103 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // A picked file that is neither an image nor a video is ignored.
                        when {
                            uri.isImage(requireContext()) -> {
                                MessageImagePreviewActivity.start(this, uri, messagesBottomBar.getText())
                            }
                            uri.isVideo(requireContext()) -> {
                                MessageVideoPreviewActivity.start(this, uri, messagesBottomBar.getText())
                            }
                        }
                    }
                }
            }
            // An OK result from either of these codes clears the bottom bar's text.
            1100, 1200 -> {
                if (resultCode == Activity.RESULT_OK) {
                    messagesBottomBar.clearInput()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged each time the view is created, not once per fragment.
        analytics.logScreen("messages")

        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    /**
     * Clearing lastSentText marks audio as the last send for retry. If the recorder has no output
     * file, nothing is sent.
     */
    private fun sendPickedFile() {
        lastSentText = null
        audioUtils.outputFile?.let {
            viewModel.sendAudioMessage(it)
        }
    }

    private fun sendMessage() {
        // Used as the retry action in the send-error dialogs. It resends what was sent last, the
        // text or the recorded audio: the bottom bar is cleared as soon as a send starts.
        val text = lastSentText
        // A null lastSentText, which is also its starting value, means a retry resends the
        // recorded audio.
        if (text != null) {
            sendText(text)
        } else {
            sendPickedFile()
        }
    }

    /**
     * The text is stored before sending because the LOADING result clears the bottom bar.
     */
    private fun sendText(text: String) {
        lastSentText = text
        viewModel.sendTextMessage(text)
    }

    private fun askRecordAudioPermission() {
        // The result arrives in onRequestPermissionsResult, which only records it, so the user has
        // to tap record again after granting.
        requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO), 2001)
    }

    private fun setupMessagesList() {
        messagesRecyclerView.adapter = messageAdapter
        // reverseLayout puts position 0 at the bottom, so new messages inserted at 0 appear there.
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)
        messagesRecyclerView.layoutManager = linearLayoutManager
        messagesRecyclerView.setHasFixedSize(true)

        messagesScrollToBottomTab.setOnClickListener {
            // stopScroll halts any fling at once. The flag keeps later scrolls pinned to the
            // bottom until position 0 is seen first.
            autoScrollPending = true
            messagesRecyclerView.scrollToPosition(0)
            messagesRecyclerView.stopScroll()
        }

        messagesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Being at position 0 hides the scroll-to-bottom tab and ends any pending
                // auto-scroll. Any other position shows the tab.
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition == 0) {
                    autoScrollPending = false
                    if (messagesScrollToBottomTab.visibility == View.VISIBLE) {
                        messagesScrollToBottomTab.popOut()
                    }
                } else {
                    if (autoScrollPending) {
                        messagesRecyclerView.scrollToPosition(0)
                        messagesRecyclerView.stopScroll()
                    }
                    if (messagesScrollToBottomTab.visibility != View.VISIBLE) {
                        messagesScrollToBottomTab.popIn()
                    }
                }
                // For each scroll with non-negative dy, while the adapter has items, the first
                // visible position goes to the view model. Example: first visible 5 calls
                // onMessageOpened(5). The helper called here does not scroll anything.
                if (dy >= 0) {
                    val visibleItemCount = linearLayoutManager.itemCount
                    if (visibleItemCount > 0) {
                        scrollToPosition(firstVisibleItemPosition)
                    }
                }
            }
        })

        // A confirmed single tap on the list hides the keyboard. It returns false so the tap is
        // not reported as handled.
        val gestureDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                activity?.hideKeyboard()
                return false
            }
        })
        // The detector's result is returned as the listener's, so it decides whether the list's
        // own touch handling runs.
        messagesRecyclerView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun setupBottomBar() {
        // The bar shares this recorder, so the file it records is what sendPickedFile later reads
        // from outputFile.
        messagesBottomBar.setAudioUtils(this.audioUtils)
        messagesBottomBar.setOnCameraClicked {
            openCamera()
        }
        messagesBottomBar.setOnPlusClicked {
            openAttachmentMenu()
        }
        messagesBottomBar.setOnRecordClicked {
            // Recording starts only with the permission already granted. Otherwise it is requested
            // and this tap does nothing more.
            if (requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)) {
                messagesBottomBar.startRecording()
            } else {
                askRecordAudioPermission()
            }
        }
        messagesBottomBar.setOnSendClicked { text ->
            sendText(text)
        }
        messagesBottomBar.setOnSendAudioClicked {
            sendPickedFile()
        }
        messagesBottomBar.setOnShowHint {
            messagesBottomBarHintBubble.slideOutFromTop()
        }
        (messagesRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // The list setup runs last, after the item animator change above.
        setupMessagesList()
    }

    private fun scrollToPosition(i: Int) {
        // Only reports the index to the view model. It does not scroll the list.
        viewModel.onMessageOpened(i)
    }

    private fun openCamera() {
        mediaPicker.takePhoto(this)
    }

    private fun openAttachmentMenu() {
        // The first action requests storage access, and picking goes on in
        // onRequestPermissionsResult. The other two start video and photo capture, whose results
        // come back to onActivityResult.
        requireActivity().showPickerDialog({
            requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), 2002)
        }, {
            mediaPicker.takeVideo(this)
        }, {
            mediaPicker.takePhoto(this)
        })
    }
}
