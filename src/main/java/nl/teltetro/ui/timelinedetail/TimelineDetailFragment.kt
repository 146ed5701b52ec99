/*
 * Shows one timeline item in full: header media, title, caption, tags, the HTML body in a web
 * view, related items and featured comments, plus a bar for posting text, audio, image or video
 * comments. `onCreateView` puts the item from saved state or arguments into
 * `TimelineDetailViewModel`. `onViewCreated` then wires the views and calls `observeViewModel`,
 * which renders every LiveData state for the view's lifetime. User actions go to the view model,
 * and their outcomes come back through those observers. Camera, gallery, preview and permission
 * flows return through `onActivityResult` and `onRequestPermissionsResult`, and the keyboard state
 * switches the screen into or out of a focused comment-entry mode.
 */
package nl.teltetro.ui.timelinedetail

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber


import app.util.generateAdUrl
import app.util.hasPermission
import app.util.hideKeyboard
import app.util.hideSystemUi
import app.util.isImage
import app.util.isNetworkConnected as isNetworkAvailable
import app.util.isVideo
import app.util.openWebUrl
import app.util.resizeCompoundDrawables as setIconSize
import app.util.showErrorDialog
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNoNetworkRetryDialog
import app.util.showNotLoggedInDialog
import app.util.showPickerDialog
import app.util.showSystemUi
import app.util.popInWithPopOut as slideOutAfterDelay
import app.util.tintCompoundDrawables
import app.util.toDetailScreenDate
import app.ui.KeyboardState
import app.audio.PlaybackController as AudioPlayer
import app.audio.AudioRecorder as AudioUtils
import app.camera.ImageHelper as MediaPicker
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.Status
import app.di.TabType

import java.util.Date

import kotlin.math.min

import nl.teltetro.analytics.AnalyticsContentObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.ContentType
import nl.teltetro.analytics.SharingReceiver
import nl.teltetro.app.R
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentMediaItemDefaults
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentRepository as CommentsRepository
import nl.teltetro.data.exception.ApiErrorException
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.data.timeline.ImagesItem
import nl.teltetro.data.timeline.Partner
import nl.teltetro.data.timeline.Tag
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.base.AudioPermissionHandler
import nl.teltetro.ui.base.RefreshEvent as BackClickEvent
import nl.teltetro.ui.base.BackEvent
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.VideoPermissionHandler as CameraPermissionHandler
import nl.teltetro.ui.base.FileChooser as FileChooserHandler
import nl.teltetro.ui.base.GeolocationPermissionHandler
import nl.teltetro.ui.base.LikeClickEvent
import nl.teltetro.ui.base.ReloadEvent as LoginEvent
import nl.teltetro.ui.base.NavigateEvent
import nl.teltetro.ui.base.OpenEvent
import nl.teltetro.ui.base.CloseEvent as PauseEvent
import nl.teltetro.ui.base.PlayAudio
import nl.teltetro.ui.base.RetryEvent as PlayEvent
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QMessagingBottomBar
import nl.teltetro.ui.base.QNestedScrollView
import nl.teltetro.ui.base.QTabBar
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.ShareEvent
import nl.teltetro.ui.base.UiEvent
import nl.teltetro.ui.comments.CommentAdapter
import nl.teltetro.ui.comments.CommentImagePreviewActivity
import nl.teltetro.ui.comments.CommentVideoPreviewActivity
import nl.teltetro.ui.detail.DetailHeaderView
import nl.teltetro.ui.detail.TagView
import nl.teltetro.ui.image.ImageDetailActivity
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.PlayerViewModel
import nl.teltetro.ui.player_view.ActivityInfoCallback
import nl.teltetro.ui.player_view.QVideoPlayerView
import nl.teltetro.ui.timeline.TimelineAdapter
import nl.teltetro.ui.video.VideoDetailActivity

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.android.ext.android.getKoin
import org.koin.core.component.getScopeId
import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * Shows the article Web view, and image and possible video content.
 */
class TimelineDetailFragment : BaseMiniPlayerFragment() {

    override val miniPlayerState: MiniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    /**
     * Goes together with the top inset padding that `onViewCreated` applies to the content
     * wrapper.
     */
    override val translucent: Boolean = true

    /**
     * Screen-scoped view model. It holds the current item and every state observed below, and most
     * of this fragment reads `currentItem` from it.
     */
    private val timelineViewModel by viewModel<TimelineDetailViewModel>()

    /**
     * Shared with the activity, so the pause, restore and load calls made here act on the app-wide
     * player rather than on a per-screen one.
     */
    private val mainViewModel by sharedViewModel<PlayerViewModel>()
    private val commentsRepository by inject<CommentsRepository>()
    private val analyticsTracker by inject<AnalyticsTracker>()
    private val commentMediaItemDefaults by inject<CommentMediaItemDefaults>()
    /**
     * Fetched from a scope keyed by the hosting activity under the `TabType.Timeline` qualifier.
     * The related list can therefore reuse view holders with any other list that resolves the same
     * pool in that activity. It is lazy because it needs `requireActivity()`, which is only valid
     * once attached.
     */
    private val recycledViewPool by lazy { getKoin().getOrCreateScope<ComponentActivity>(requireActivity().getScopeId()).get<RecyclerView.RecycledViewPool>(named(TabType.Timeline)) }
    /**
     * `audioUtils` is handed to the messaging bar for recording, and `sendAudioComment` later
     * reads its `outputFile`. `mediaPicker` keeps `photoUri` and `videoUri` between starting a
     * capture and `onActivityResult`, so both steps must use this same instance.
     */
    private val audioUtils by lazy { AudioUtils() }
    private val audioPlayer by lazy { AudioPlayer(commentMediaItemDefaults) }
    private val mediaPicker by lazy { MediaPicker() }

    private val relatedAdapter by lazy {
        // Item clicks are forwarded to the view model's `openItem`. A null item is ignored.
        TimelineAdapter({ it?.let(timelineViewModel::openItem) })
    }

    /**
     * Callbacks in order: play or pause a voice comment, stop one, open attached media, delete,
     * report, refresh, and open a link (a null URL is ignored). Delete and report add the current
     * item's id and title, which are null when no item is set.
     */
    private val commentsAdapter by lazy {
        CommentAdapter(
            { onCommentPlay(it) },
            { comment -> audioPlayer.stopItem(comment) },
            { _, mediaUrl, mediaType -> onMediaClicked(mediaUrl, mediaType) },
            { timelineViewModel.deleteComment(it, timelineViewModel.currentItem?.id, timelineViewModel.currentItem?.title) },
            { id, reportType -> reportComment(id, reportType) },
            { timelineViewModel.refresh() },
            { url -> url?.let { openWebUrl(it) } }
        )
    }

    /**
     * Created on first use without locking, which is enough because permission requests and
     * results are handled on the main thread. All four handlers are asked in turn in
     * `onRequestPermissionsResult`.
     */
    private val permissionHandler by lazy(LazyThreadSafetyMode.NONE) {
        AudioPermissionHandler(this)
    }

    private val cameraPermissionHelper by lazy(LazyThreadSafetyMode.NONE) {
        CameraPermissionHandler(this)
    }

    private val locationPermissionHelper by lazy(LazyThreadSafetyMode.NONE) {
        GeolocationPermissionHandler(this)
    }

    private val fileChooserHandler by lazy(LazyThreadSafetyMode.NONE) {
        FileChooserHandler(this, mediaPicker)
    }

    /**
     * Created in onViewCreated for each new view, which needs the fragment's view to exist because
     * it uses requireView().
     */
    private lateinit var videoPlayerController: QVideoPlayerView.BackPressedCallback

    /**
     * The back-press callback is created after `super` because it looks up the player view inside
     * the inflated view. `observeViewModel` runs before the rest of the wiring, so states
     * delivered at once are rendered into views that may not have their listeners yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoPlayerController = QVideoPlayerView.BackPressedCallback(requireView().findViewById(R.id.videoPlayerView))
        // Registered with `viewLifecycleOwner`, so it is removed when this view is destroyed. It
        // only takes back presses while `requestOrientation` below has enabled it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, videoPlayerController)
        observeViewModel()

        // The content wrapper's top padding follows the status bar inset, so content is not drawn
        // under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById<RelativeLayout>(R.id.contentWrapper)) { insetsView, insets ->
            insetsView.updatePadding(top = insets.systemWindowInsetTop)
            // Returns the insets unchanged, so other views in the hierarchy still receive them.
            insets
        }

        requireView().findViewById<QErrorLayout>(R.id.errorLayout).onRetry = {
            timelineViewModel.refresh()
        }

        // Handles the three toolbar events. Events of any other type fall through the `when` and
        // are ignored.
        requireView().findViewById<QToolbar>(R.id.toolbar).onClickListener = {
            when (it) {
                is BackClickEvent -> if (commentsOpen) {
                    // While the keyboard is open, the toolbar back button only closes the
                    // keyboard, which in turn leaves the focused comment mode through the keyboard
                    // observer.
                    requireActivity().hideKeyboard()
                } else {
                    requireActivity().onBackPressed()
                }
                is LikeClickEvent -> {
                    // The analytics event name follows the new state; the view model then stores
                    // the favourite.
                    val action = if (it.liked) "favorite" else "unfavorite"
                    analyticsTracker.logEvent(action, createAnalyticsBundle())
                    timelineViewModel.toggleFavorite(it.liked)
                }
                is ShareEvent -> {
                    // The app name is passed to the view model, which builds the share; the result
                    // comes back through the `shareState` observer.
                    val systemProg = getString(R.string.app_name)
                    timelineViewModel.share(systemProg)
                }
            }
        }

        requireView().findViewById<DetailHeaderView>(R.id.detailHeader).setLifecycle(viewLifecycleOwner)

        requireView().findViewById<DetailHeaderView>(R.id.detailHeader).onImageClickListener = { images, position ->
            ImageDetailActivity.start(requireContext(), images, position)
        }

        // The callback argument is true when the header's video gains audio focus. In that case
        // the shared player pauses for the video, and otherwise it resumes.
        requireView().findViewById<DetailHeaderView>(R.id.detailHeader).setAudioInterruptListener { isAudioFocusGranted ->
            if (isAudioFocusGranted)
                mainViewModel.pauseAudioForVideo()
            else
                mainViewModel.restoreAudio()
        }

        requireView().findViewById<DetailHeaderView>(R.id.detailHeader).setGetActivityInfoCallback(object : ActivityInfoCallback {
            // Portrait shows the system bars and any other orientation hides them, so landscape
            // playback fills the screen. The same call turns the back-press callback on or off as
            // the player asks.
            override fun requestOrientation(requestedOrientation: Int, shouldChangeFullScreenState: Boolean) {
                with(requireActivity()) {
                    this.requestedOrientation = requestedOrientation
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) showSystemUi() else hideSystemUi()
                }

                videoPlayerController.isEnabled = shouldChangeFullScreenState
            }
        })

        // The toolbar starts fully transparent. Its alpha then follows the scroll position below.
        requireView().findViewById<QToolbar>(R.id.toolbar).setBackgroundAlpha(0f)

        // Alpha is `scrollY` divided by the toolbar height, capped at 1. For example, with a 200
        // px toolbar, a scroll of 50 gives 0.25, and from 200 onward it is fully opaque.
        requireView().findViewById<QNestedScrollView>(R.id.contentContainer).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                requireView().findViewById<QToolbar>(R.id.toolbar).setBackgroundAlpha(
                    min(
                        scrollY.toFloat() / requireView().findViewById<QToolbar>(R.id.toolbar).height,
                        1f
                    )
                )
            }
        )

        // Logs the filter selection, then opens the tag. Opening only happens when hosted by
        // `MainActivity`.
        requireView().findViewById<TagView>(R.id.tagView).onClickListener = {
            val bundle = AnalyticsContentObject(it.id, it.name, ContentType.ARTICLE).toBundle()
            analyticsTracker.logEvent("select_filter", bundle)
            (activity as? MainActivity)?.openTag(it)
        }

        // Does the same as the toolbar share action.
        requireView().findViewById<Button>(R.id.bottomShareButton).setOnClickListener {
            val systemProg = getString(R.string.app_name)
            timelineViewModel.share(systemProg)
        }

        requireView().findViewById<Button>(R.id.bottomShareButton).setIconSize(R.dimen.share_this_message_icon_size)
        requireView().findViewById<Button>(R.id.bottomShareButton).tintCompoundDrawables(R.color.qWhite)

        // The web view forwards page events, file-chooser requests and location, camera and
        // microphone permission requests to the handlers below. Permission results come back
        // through `onRequestPermissionsResult`.
        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).eventListener = { handleWebEvent(it) }

        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).fileChooserHandler = this::handleFileChooser

        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).locationPermissionHandler = this::handleLocationPermissionRequest

        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).cameraPermissionHandler = this::handleCameraPermissionRequest

        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).audioCapturePermissionHandler = this::handleAudioCapturePermissionRequest

        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).adapter = relatedAdapter
        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).setRecycledViewPool(recycledViewPool)
        // The divider is only added when its drawable resolves.
        AppCompatResources.getDrawable(requireContext(), R.drawable.timeline_divider)?.let {
            DividerItemDecoration(requireContext(), LinearLayout.VERTICAL).apply {
                setDrawable(it)
            }.let { itemDecoration ->
                requireView().findViewById<RecyclerView>(R.id.relatedRecycler).addItemDecoration(itemDecoration)
            }
        }
        // Nested scrolling is off for both inner lists, so the outer scroll view moves the
        // article, related items and comments as one page.
        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.commentsRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.commentsRecycler).adapter = commentsAdapter
        requireView().findViewById<RecyclerView>(R.id.commentsRecycler).isNestedScrollingEnabled = false

        // The bar records into this `audioUtils`, and `sendAudioComment` uploads the file it
        // produced.
        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setAudioUtils(audioUtils)
        // The camera button goes straight to photo capture, while the plus button opens the picker
        // with gallery, video and photo options.
        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnCameraClicked {
            openCamera()
        }
        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnPlusClicked {
            requestStoragePermission()
        }
        // Recording starts at once only if `RECORD_AUDIO` is already granted; otherwise this tap
        // just requests the permission.
        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnRecordClicked {
            if (requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)) {
                requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).startRecording()
            } else {
                requestRecordAudioPermission()
            }
        }

        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnSendClicked {
            sendTextComment(it)
        }

        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnSendAudioClicked {
            sendAudioComment()
        }

        // Each time the bar asks for its hint, the hint bubble runs its pop-in and delayed
        // slide-out.
        requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).setOnShowHint {
            requireView().findViewById<FrameLayout>(R.id.timelineCommentsBottomBarHintBubble).slideOutAfterDelay()
        }

        // Posted so that it runs after the first layout and starts the page at the top. The guard
        // skips it if the fragment has meanwhile become invisible or is being removed.
        requireView().findViewById<QNestedScrollView>(R.id.contentContainer).post {
            if (!isVisible || isRemoving) return@post
            requireView().findViewById<QNestedScrollView>(R.id.contentContainer).scrollTo(0, 0)
        }
    }

    /**
     * Every observer is tied to `viewLifecycleOwner`, so each new view re-subscribes and receives
     * the latest values again.
     */
    private fun observeViewModel() {
        timelineViewModel.timelineItemState.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                // On success, the error views are hidden, and the shimmer is shown with the loaded
                // container hidden. `updateTimelineItem` then swaps those two once content is
                // ready.
                Status.SUCCESS -> {
                    requireView().findViewById<LinearLayout>(R.id.error).isVisible = false
                    // The inner error layout's gone state is copied from its just-hidden
                    // container, so both end up gone.
                    requireView().findViewById<LinearLayout>(R.id.error).findViewById<QErrorLayout>(R.id.errorLayout).isGone =
                        requireView().findViewById<LinearLayout>(R.id.error).isGone
                    requireView().findViewById<QNestedScrollView>(R.id.contentContainer).isVisible = true
                    requireView().findViewById<View>(R.id.contentShimmer).isVisible = true
                    requireView().findViewById<LinearLayout>(R.id.contentLoaded).isVisible = false

                    // A success state must carry data; if `data` is null this throws
                    // `NullPointerException`.
                    updateTimelineItem(resource.data!!)
                }
                Status.LOADING -> {
                    requireView().findViewById<LinearLayout>(R.id.error).isVisible = false
                    requireView().findViewById<LinearLayout>(R.id.error).findViewById<QErrorLayout>(R.id.errorLayout).isGone =
                        requireView().findViewById<LinearLayout>(R.id.error).isGone
                    requireView().findViewById<QNestedScrollView>(R.id.contentContainer).isVisible = true
                    requireView().findViewById<View>(R.id.contentShimmer).isVisible = true
                    requireView().findViewById<LinearLayout>(R.id.contentLoaded).isVisible = false

                    // Whatever partial item the loading state carries is shown early: title,
                    // caption and header image. Without data, the title is empty and the caption
                    // uses the current date with no comments.
                    val timelineItem = resource.data
                    setTitle(timelineItem?.title)
                    showCaption(timelineItem?.publishDate ?: Date(), timelineItem?.index ?: 0)
                    timelineItem?.imageUrl?.let(requireView().findViewById<DetailHeaderView>(R.id.detailHeader)::setImage)
                }
                // On error the content is hidden and the exception goes to the error layout, whose
                // retry calls `refresh`. The inner layout's visibility is copied from its
                // container, so both end up visible.
                Status.ERROR -> {
                    requireView().findViewById<QNestedScrollView>(R.id.contentContainer).isVisible = false
                    requireView().findViewById<QErrorLayout>(R.id.errorLayout).setException(resource.error)
                    requireView().findViewById<LinearLayout>(R.id.error).isVisible = true
                    requireView().findViewById<LinearLayout>(R.id.error).findViewById<QErrorLayout>(R.id.errorLayout).isVisible =
                        requireView().findViewById<LinearLayout>(R.id.error).isVisible
                }
            }
        }

        timelineViewModel.relatedItems.observe(viewLifecycleOwner, this::setRelatedItems)

        timelineViewModel.isFavorite.observe(viewLifecycleOwner) { isFavorite ->
            requireView().findViewById<QToolbar>(R.id.toolbar).liked = isFavorite
        }

        // A share only starts when `getContentIfNotHandled` yields content.
        timelineViewModel.shareState.observe(viewLifecycleOwner) { shareState ->
            shareState.getContentIfNotHandled()?.let {
                shareArticle(it.subject, it.url)
            }
        }

        // Errors map to dialogs: not signed in, no network, or a generic error. When no activity
        // is attached, `activity` is null and no dialog appears.
        timelineViewModel.errors.observe(viewLifecycleOwner) { errorHolder ->
            errorHolder.getContentIfNotHandled()?.let {
                with(activity) {
                    when (it) {
                        NotSignedInException -> this?.showNotLoggedInDialog()
                        NoNetworkException -> this?.showNoNetworkDialog()
                        else -> this?.showErrorDialog()
                    }
                }
            }
        }

        // The item to open goes to `MainActivity`. Under any other host nothing happens.
        timelineViewModel.navigationItem.observe(viewLifecycleOwner) { timelineItemHolder ->
            timelineItemHolder.getContentIfNotHandled()?.let {
                (activity as? MainActivity)?.openTimelineItem(it)
            }
        }

        timelineViewModel.featuredComments.observe(viewLifecycleOwner, this::setFeaturedComments)

        // Playback states are pushed into the comment adapter, so each voice comment's play, pause
        // or error display follows the player.
        timelineViewModel.commentPlaybackStates.observe(viewLifecycleOwner, commentsAdapter::updateItem)

        // On success the report result is only taken out of its holder, with no further UI change.
        // Errors show dialogs and loading is ignored.
        timelineViewModel.reportCommentState.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.getContentIfNotHandled()
                }
                Status.ERROR -> handleCommentError(it.error)
                else -> {
                }
            }
        }

        // The live count updates both the comments header and the caption. Nothing happens before
        // an item is set.
        timelineViewModel.commentCount.observe(viewLifecycleOwner) { commentCount ->
            timelineViewModel.currentItem?.let {
                updateCommentsHeader(commentCount, it.id)
                showCaption(it.publishDate, commentCount)
            }
        }

        // A confirmed delete hides that comment locally by the returned id.
        timelineViewModel.deleteCommentState.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.getContentIfNotHandled()?.let { commentId ->
                        timelineViewModel.hideComment(commentId)
                    }
                }
                Status.ERROR -> handleCommentError(it.error)
                else -> {
                }
            }
        }

        timelineViewModel.commentRemoved.observe(viewLifecycleOwner) {
            timelineViewModel.hideComment(it.id)
        }

        // `commentsOpen` mirrors the keyboard and changes what the toolbar's back button does.
        timelineViewModel.keyboardState(requireActivity()).observe(viewLifecycleOwner) { state ->
            commentsOpen = state == KeyboardState.OPEN
            when (state) {
                KeyboardState.OPEN -> {
                    // If the comment input has focus, the full focused mode is entered. If another
                    // field opened the keyboard, only the tab bar and mini player are hidden, to
                    // make room.
                    if (requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).findViewById<EditText>(R.id.bottomBarInputField).hasFocus()) {
                        updateUiForFocus(true)
                    } else {
                        (activity as? MainActivity)?.findViewById<QTabBar>(R.id.mainTabBar)?.let { tabBarView ->
                            tabBarView.isGone = true
                        }
                        (activity as? MainActivity)?.hideMiniPlayer()
                    }
                }
                // If the bar is still expanded from focused mode, the whole mode is undone.
                // Otherwise only the tab bar and mini player chrome come back.
                KeyboardState.CLOSED -> {
                    if (requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).isExpanded()) {
                        updateUiForFocus(false)
                    } else {
                        (activity as? MainActivity)?.findViewById<QTabBar>(R.id.mainTabBar)?.let { tabBarView ->
                            tabBarView.isVisible = true
                        }
                        (activity as? MainActivity)?.showMiniPlayerChrome()
                    }
                }
                else -> {
                }
            }
        }

        // The signed-in user's profile id, or null, is given to the comment adapter.
        timelineViewModel.userInfo.observe(viewLifecycleOwner) {
            commentsAdapter.setCurrentUserId(it?.profileId)
        }

        // Once a send succeeds, the keyboard closes and the bar's input is cleared and its state
        // reapplied.
        timelineViewModel.commentSendState.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    requireActivity().hideKeyboard()
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).clearInput()
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).applyState()
                }
                // The send button is disabled while a comment is uploading, so it cannot be sent
                // twice.
                Status.LOADING -> {
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).findViewById<ImageButton>(R.id.bottomBarActionIcon).isEnabled = false
                }
                // The send button is enabled again. Every dialog offered here except the sign-in
                // one retries through `sendCommentOrAudio`, which resends typed text or the last
                // recording depending on the bar's state.
                Status.ERROR -> {
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).findViewById<ImageButton>(R.id.bottomBarActionIcon).isEnabled = true

                    when (it.error) {
                        NoNetworkException -> requireActivity().showNoNetworkRetryDialog {
                            sendCommentOrAudio()
                        }
                        NotSignedInException -> requireActivity().showNotLoggedInDialog()
                        is ApiErrorException -> requireActivity().showGeneralErrorDialog(it.error?.message) {
                            sendCommentOrAudio()
                        }
                        else -> requireActivity().showErrorDialog(onRetry = {
                            sendCommentOrAudio()
                        })
                    }
                }
            }
        }
    }

    /**
     * Maps a comment report or delete failure to a dialog. Only `ApiErrorException` passes its own
     * message.
     */
    private fun handleCommentError(error: Throwable?) {
        val safeActivity = requireActivity()
        when (error) {
            NoNetworkException -> {
                safeActivity.showNoNetworkDialog()
            }
            NotSignedInException -> {
                safeActivity.showNotLoggedInDialog()
            }
            is ApiErrorException -> {
                safeActivity.showErrorDialog(error.message)
            }
            else -> {
                safeActivity.showErrorDialog()
            }
        }
    }

    /**
     * Toggles a voice comment by its state: playing pauses, paused resumes, and idle starts
     * playback if the network is available. An error state shows a network or general dialog, then
     * stops the item.
     */
    private fun onCommentPlay(comment: CommentMediaItem) {
        when (comment.state) {
            is PlayingState -> audioPlayer.pauseItem(comment)
            is PausedState -> audioPlayer.resumeItem(comment)
            IdleState -> {
                if (requireContext().isNetworkAvailable()) {
                    audioPlayer.playItem(comment)
                } else {
                    requireActivity().showNoNetworkDialog()
                }
            }
            is ErrorState -> {
                if (requireContext().isNetworkAvailable()) {
                    requireActivity().showErrorDialog()
                } else {
                    requireActivity().showNoNetworkDialog()
                }
                audioPlayer.stopItem(comment)
            }
        }
    }

    /**
     * Images open in the image viewer as a one-item list and videos in the video player. Any other
     * media type is ignored.
     */
    private fun onMediaClicked(mediaUrl: String, mediaType: String) {
        if (mediaType == MediaType.IMAGE.value) {
            ImageDetailActivity.start(requireContext(), listOf(mediaUrl))
        } else if (mediaType == MediaType.VIDEO.value) {
            VideoDetailActivity.start(requireContext(), Uri.parse(mediaUrl))
        }
    }

    private fun reportComment(id: Long, reportType: CommentReportReason) {
        timelineViewModel.reportComment(id, timelineViewModel.currentItem?.id, timelineViewModel.currentItem?.title, reportType)
    }

    /**
     * Renders a fully loaded item: text, partners, tags, comments header, header media and the
     * HTML body.
     */
    private fun updateTimelineItem(timelineItem: TimelineItem) {
        // Descendants cannot take focus while views are filled and the page loads, so newly shown
        // children do not pull focus or move the scroll position. Focus is allowed again at the
        // end of this method.
        requireView().findViewById<LinearLayout>(R.id.timelineDetailContentContainer).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        setTitle(timelineItem.title)
        showCaption(timelineItem.publishDate, timelineItem.index)
        bindPartners(timelineItem.partners)
        bindTags(timelineItem.tags ?: emptyList())
        // The item's `index` is passed where a comment count is expected, here and for the
        // caption.
        updateCommentsHeader(timelineItem.index, timelineItem.id)

        // Image items get a gallery of every `formattedSrc` that is present. Video items get the
        // player, which reports its playback position to the view model, plus an ad URL built from
        // `adTag` when one exists. Any other item shows its single image, if it has one.
        if (timelineItem is ImagesItem) {
            requireView().findViewById<DetailHeaderView>(R.id.detailHeader).setImages(
                timelineItem.images.content.orEmpty().mapNotNull { it.formattedSrc }
            )
        } else if (timelineItem is VideoItem) {
            requireView().findViewById<DetailHeaderView>(R.id.detailHeader).showVideo(timelineItem, {
                timelineViewModel.setCurrentPosition(it)
            }, timelineItem.adTag?.let(String::generateAdUrl))
        } else {
            timelineItem.imageUrl?.let(requireView().findViewById<DetailHeaderView>(R.id.detailHeader)::setImage)
        }

        val content = timelineItem.html

        // With no HTML the WebView is skipped, so the shimmer is hidden and the loaded container
        // shown here. With HTML, both are swapped once the WebView has laid the page out.
        if (content.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.contentLoaded).isVisible = true
            requireView().findViewById<View>(R.id.contentShimmer).isVisible = false
            requireView().findViewById<View>(R.id.contentWebView).isVisible = false
        } else {
            requireView().findViewById<View>(R.id.contentWebView).isVisible = true
            val webView = requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView)
            // Relative links and resources in the HTML resolve against this base URL.
            webView.loadDataWithBaseURL("https://radio.example" + "/", content, "text/html", null, null)
            // Show the webview contents
            webView.post {
                // Registered after a post so the page's first layout pass has happened. The first
                // later layout that changes the bottom edge, meaning the content height changed,
                // hides the shimmer, and the listener then removes itself.
                webView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // if content height != webview height
                        if (bottom != oldBottom) {
                            requireView().findViewById<View>(R.id.contentShimmer).visibility = View.GONE
                            webView.removeOnLayoutChangeListener(this)
                        }
                    }
                })
                // The web view is marked ready, and the loaded container is shown, in the same
                // posted step. The nullable view lookup copes with the view being gone by the time
                // the post runs.
                webView.markReady()
                this.view?.findViewById<LinearLayout>(R.id.contentLoaded)?.isVisible = true
            }
        }

        requireView().findViewById<LinearLayout>(R.id.timelineDetailContentContainer).descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        requireView().findViewById<QNestedScrollView>(R.id.contentContainer).canRegainFocus = true
    }

    /**
     * The comments button opens the full comments screen with this id and count. For example, a
     * count of 12 with 3 featured comments shown makes the button visible and the header shows the
     * count. A count of 0 hides the list and asks for a first comment.
     */
    private fun updateCommentsHeader(commentCount: Int, contentId: Int) {
        requireView().findViewById<Button>(R.id.commentsButton).setOnClickListener { openCommentsScreen(contentId, commentCount) }
        val hasCommentCount = commentCount > 0
        requireView().findViewById<View>(R.id.commentsHeaderSpacing).isVisible = hasCommentCount
        requireView().findViewById<RecyclerView>(R.id.commentsRecycler).isVisible = hasCommentCount
        requireView().findViewById<Button>(R.id.commentsButton).isVisible = commentCount > commentsAdapter.itemCount
        requireView().findViewById<TextView>(R.id.commentsHeader).text = when {
            hasCommentCount -> getString(R.string.comments, commentCount)
            else -> getString(R.string.post_first_comment)
        }
    }

    /**
     * The related header and list are hidden when the list is null or empty.
     */
    private fun setRelatedItems(data: PagedList<TimelineItem>?) {
        relatedAdapter.submitList(data)
        val isEmpty = data.isNullOrEmpty()
        requireView().findViewById<TextView>(R.id.relatedHeader).isVisible = !isEmpty
        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).isVisible = !isEmpty
    }

    /**
     * The "more comments" button needs featured comments and fewer of them than the item's
     * `index`. For example, 3 loaded with `index` 10 shows it, while 3 loaded with `index` 3 hides
     * it.
     */
    private fun setFeaturedComments(data: PagedList<CommentMediaItem>?) {
        val isEmpty = data.isNullOrEmpty()
        requireView().findViewById<View>(R.id.commentsHeaderSpacing).isVisible = !isEmpty
        requireView().findViewById<RecyclerView>(R.id.commentsRecycler).isVisible = !isEmpty
        requireView().findViewById<Button>(R.id.commentsButton).isVisible = (data?.size ?: 0) < (timelineViewModel.currentItem?.index
            ?: 0) && !isEmpty
        commentsAdapter.submitList(data)

        timelineViewModel.currentItem?.let {
            // Only when the item's `index` is 0 is the header rewritten, using the adapter's item
            // count. This covers comments that exist but were not counted in `index`.
            if (it.index == 0) {
                requireView().findViewById<TextView>(R.id.commentsHeader).text = when {
                    isEmpty -> getString(R.string.post_first_comment)
                    else -> getString(R.string.comments, commentsAdapter.itemCount)
                }
            }
        }
    }

    /**
     * A null partner list is shown as empty.
     */
    private fun bindPartners(partners: List<Partner>?) {
        requireView().findViewById<DetailHeaderView>(R.id.detailHeader)
            .setPartners(partners ?: emptyList())
    }

    /**
     * The tag title and separator are shown or hidden together with the tags.
     */
    private fun bindTags(tags: List<Tag>) {
        requireView().findViewById<TagView>(R.id.tagView).setTags(tags)
        val isVisible = tags.isNotEmpty()
        requireView().findViewById<TagView>(R.id.tagView).isVisible = isVisible
        requireView().findViewById<View>(R.id.tagSeparator).isVisible = isVisible
        requireView().findViewById<TextView>(R.id.tagTitle).isVisible = isVisible
    }

    private fun setTitle(articleTitle: String?) {
        requireView().findViewById<TextView>(R.id.title).text = articleTitle.orEmpty()
    }

    /**
     * Builds a plain-text send intent with the subject and URL, then wraps it in a chooser.
     */
    private fun shareArticle(subject: String?, url: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, url)
        }

        // A broadcast to `SharingReceiver` carries the share analytics. `FLAG_CANCEL_CURRENT`
        // replaces any earlier pending intent with request code 0, so the extras are always this
        // item's.
        val reportIntent = SharingReceiver.createIntent(requireContext(), getString(R.string.share_article), createAnalyticsBundle())
        val intentSender = reportIntent.let {
            PendingIntent.getBroadcast(
                requireContext(),
                0,
                it,
                PendingIntent.FLAG_CANCEL_CURRENT
            ).intentSender
        }

        // From API 22 the chooser fires the broadcast only after the user picks a target. Below
        // that there is no such callback, so the broadcast is sent as soon as the chooser is
        // created.
        val chooserIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent.createChooser(shareIntent, getString(R.string.share_article), intentSender)
        } else {
            Intent.createChooser(shareIntent, getString(R.string.share_article)).also {
                requireContext().sendBroadcast(reportIntent)
            }
        }

        startActivity(chooserIntent)
    }

    /**
     * The date is followed by the comment count, and only the count is bold. For example, with 2
     * comments the span covers the last `commentText.length` characters. With 0 comments the text
     * is the date and a trailing space, with no span.
     */
    private fun showCaption(publishedAt: Date, commentCount: Int) {
        val commentText = if (commentCount > 0) {
            resources.getQuantityString(R.plurals.comment, commentCount, commentCount)
        } else {
            ""
        }

        val detailDate = "${publishedAt.toDetailScreenDate(requireContext())} $commentText"
        val spannable = SpannableString(detailDate).apply {
            if (commentText.isNotEmpty()) setSpan(
                StyleSpan(Typeface.BOLD),
                length - commentText.length,
                length,
                0
            )
        }

        requireView().findViewById<TextView>(R.id.caption).text = spannable
    }

    /**
     * Focused mode expands the bar, hides the related list, tags and separator, locks scrolling,
     * hides the tab bar and mini player, then scrolls to the bottom so the bar and comments are in
     * view. Leaving it restores each part, but only if it has content.
     */
    private fun updateUiForFocus(focused: Boolean) {
        if (focused) {
            requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).expand()
        } else {
            requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).collapse()
        }
        val relatedData = relatedAdapter.currentList
        requireView().findViewById<TextView>(R.id.relatedHeader).isVisible = !focused && relatedData != null && relatedData.isNotEmpty()
        requireView().findViewById<View>(R.id.commentsMessagingSeparator).isVisible = !focused
        requireView().findViewById<RecyclerView>(R.id.relatedRecycler).isVisible = !focused && relatedData != null && relatedData.isNotEmpty()
        requireView().findViewById<TextView>(R.id.tagTitle).isVisible = !focused && requireView().findViewById<TagView>(R.id.tagView).hasTags
        requireView().findViewById<TagView>(R.id.tagView).isVisible = !focused && requireView().findViewById<TagView>(R.id.tagView).hasTags
        requireView().findViewById<View>(R.id.tagSeparator).isVisible = !focused && requireView().findViewById<TagView>(R.id.tagView).hasTags
        requireView().findViewById<QNestedScrollView>(R.id.contentContainer).scrollEnabled = !focused
        activity?.let {
            if (it is MainActivity) {
                it.findViewById<QTabBar>(R.id.mainTabBar).isVisible = !focused
                if (focused) {
                    it.hideMiniPlayer()
                } else {
                    it.showMiniPlayerChrome()
                }
            }
        }
        if (focused) requireView().findViewById<QNestedScrollView>(R.id.contentContainer).fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Requires a current item; with none, this throws `IllegalStateException`.
     */
    private fun sendTextComment(message: String) {
        val timelineItem =
            timelineViewModel.currentItem ?: error("View model should have been initialized with a time line item!")
        timelineViewModel.sendTextComment(timelineItem.id, timelineViewModel.currentItem?.title, message)
    }

    /**
     * Used by the send-error retries. Text is resent if the bar is still in its typing state, and
     * otherwise the last recording is.
     */
    private fun sendCommentOrAudio() {
        if (requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).getState() == QMessagingBottomBar.BottomBarState.IsTyping) {
            sendTextComment(requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).getText())
        } else {
            sendAudioComment()
        }
    }

    private fun sendAudioComment() {
        val timelineItem =
            timelineViewModel.currentItem ?: error("View model should have been initialized with a time line item!")
        // Without a recorded file nothing is sent.
        val file = audioUtils.outputFile ?: return
        timelineViewModel.sendAudioComment(timelineItem.id, timelineViewModel.currentItem?.title, file)
    }

    /**
     * `storagePermissionGranted` holds the last storage permission result. `commentsOpen` follows
     * the keyboard and is read by the toolbar's back handling.
     */
    private var storagePermissionGranted = false
    private var commentsOpen = false

    /**
     * The first picker option asks for storage permission, and the gallery only opens after the
     * grant arrives in `onRequestPermissionsResult`. The other two options start video or photo
     * capture directly.
     */
    private fun requestStoragePermission() {
        requireActivity().showPickerDialog(
            {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_IMAGE_FROM_STORAGE
                )
            },
            { mediaPicker.takeVideo(this) },
            { mediaPicker.takePhoto(this) }
        )
    }

    private fun requestRecordAudioPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.RECORD_AUDIO),
            REQUEST_RECORD_AUDIO
        )
    }

    private fun openCamera() {
        mediaPicker.takePhoto(this)
    }

    /**
     * Each permission handler is asked in turn, and the first one that claims the result ends the
     * search. Only a result no handler claimed can reach the storage check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when {
            fileChooserHandler.onRequestPermissionsResult(requestCode, permissions, grantResults) -> return
            cameraPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults) -> return
            locationPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults) -> return
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults) -> return
            requestCode == REQUEST_IMAGE_FROM_STORAGE -> {
                // An empty result, as when the request is cancelled, counts as not granted.
                storagePermissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                if (storagePermissionGranted) {
                    mediaPicker.pickMedia(this)
                }
            }
        }
    }

    /**
     * Turns page events into app actions: pausing or restoring the shared player around page
     * media, navigation, a sign-in prompt, back, station playback and pausing playback. Anything
     * else is only logged.
     */
    private fun handleWebEvent(event: UiEvent) {
        when (event) {
            PauseEvent -> mainViewModel.pauseAudioForVideo()
            PlayEvent -> mainViewModel.restoreAudio()
            is NavigateEvent -> handleNavigationEvent(event)
            is LoginEvent -> activity?.showNotLoggedInDialog()
            is BackEvent -> view?.findViewById<TimelineDetailWebView>(R.id.contentWebView)?.let { webView ->
                webView.post {
                    // Posted so that it runs on the view's thread. Back moves through the web
                    // view's own history first and only leaves the screen when there is none.
                    if (webView.canGoBack()) webView.goBack() else requireActivity().onBackPressed()
                }
            }
            is PlayAudio -> mainViewModel.loadChannel(event.stationId)
            is OpenEvent -> mainViewModel.pausePlayback()
            else -> Timber.d("TimelineDetailFragment not interested in $event")
        }
    }

    /**
     * In-app URLs open inside `MainActivity`. Others go to an external handler, and any exception,
     * such as no app able to open the link, is logged and dropped.
     */
    private fun handleNavigationEvent(event: NavigateEvent) {
        if (event.inApp) {
            (activity as? MainActivity)?.openUrl(event.url)
        } else {
            try {
                openWebUrl(event.url)
            } catch (e: Exception) {
                Timber.e(e, "Something went wrong while trying to handle ${event.url}: ${e.message}")
            }
        }
    }

    /**
     * These four forward the web view's chooser and permission requests to the lazy handlers,
     * which also receive the results.
     */
    private fun handleLocationPermissionRequest(origin: String, callback: GeolocationPermissions.Callback) {
        locationPermissionHelper.requestLocation(origin, callback)
    }

    private fun handleFileChooser(callback: ValueCallback<Array<Uri>>) {
        fileChooserHandler.openChooser(callback)
    }

    private fun handleCameraPermissionRequest(permissionRequest: PermissionRequest) {
        cameraPermissionHelper.onPermissionRequest(permissionRequest)
    }

    private fun handleAudioCapturePermissionRequest(permissionRequest: PermissionRequest) {
        permissionHandler.onPermissionRequest(permissionRequest)
    }

    override fun onPause() {
        // The web view is paused before the fragment's own pause and resumed after its resume.
        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).onResume()
        // Comments are reloaded on every resume, including on return from the comment preview or
        // comments screens.
        timelineViewModel.refreshComments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current item is saved so that `onCreateView` can restore it after recreation.
        outState.putParcelable(ARG_TIMELINE_ITEM, timelineViewModel.currentItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged before the item is restored below, so these fields hold whatever item the view
        // model already has, and may all be null.
        analyticsTracker.logScreen(
            "item",
            AnalyticsContentObject(
                timelineViewModel.currentItem?.id,
                timelineViewModel.currentItem?.title,
                ContentType.ARTICLE,
                timelineViewModel.currentItem?.publishDate?.time
            ).toBundle()
        )

        // Saved state wins over arguments. With neither, the view model is only asked to refresh.
        val item: TimelineItem? = (savedInstanceState ?: arguments)?.getParcelable(ARG_TIMELINE_ITEM)

        if (item != null) {
            timelineViewModel.setCurrentItem(item)
        } else {
            timelineViewModel.refresh()
        }

        return inflater.inflate(R.layout.fragment_timeline_detail, container, false)
    }

    override fun onDestroyView() {
        // Cleared and destroyed before `super`, while `requireView()` still returns the view.
        requireView().findViewById<QNestedScrollView>(R.id.contentContainer).setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        requireView().findViewById<TimelineDetailWebView>(R.id.contentWebView).destroy()
        super.onDestroyView()
    }

    private fun openCommentsScreen(contentId: Int, commentCount: Int) {
        (activity as? MainActivity)?.openComments(contentId, timelineViewModel.currentItem?.title, timelineViewModel.currentItem?.publishDate?.time, commentCount)
    }

    /**
     * Analytics payload of the current item's id and title as an article. Both are null before an
     * item is set.
     */
    private fun createAnalyticsBundle(): Bundle = AnalyticsContentObject(timelineViewModel.currentItem?.id, timelineViewModel.currentItem?.title, ContentType.ARTICLE).toBundle()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A current item is required first. With none, this throws `IllegalStateException` before
        // any request code, even the file chooser's, is looked at.
        val timelineItem =
            timelineViewModel.currentItem ?: error("View model should have been initialized with a time line item!")
        // The file chooser is asked first and ends handling when it claims the result.
        if (fileChooserHandler.onActivityResult(requestCode, resultCode, data)) return
        when (requestCode) {
            // Image and video comment previews both report the posted comment back
            1100, 1200 -> handleCommentResult(resultCode, data)
            // The remaining request codes go to the camera photo, camera video and gallery
            // handlers.
            101 -> attachImageFromCamera(resultCode, timelineItem)
            102 -> attachVideoFromCamera(resultCode, timelineItem)
            103 -> attachFileFromGallery(resultCode, data, timelineItem)
        }
    }

    /**
     * Only a successful preview counts. The returned comment may be null, and the bar's state is
     * reapplied before the comment is added.
     */
    private fun handleCommentResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val response = data?.getParcelableExtra<CommentItemResponse>("COMMENT_RESPONSE")
            requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).applyState()
            timelineViewModel.addNewComment(response)
        }
    }

    private fun attachFileFromGallery(
        resultCode: Int,
        data: Intent?,
        timelineItem: TimelineItem
    ) {
        // Needs a successful result that carries data. The chosen URI opens the image or video
        // preview along with the text typed so far, and other media types are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uri: Uri? = data.data
            uri?.let {
                val comment = requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).getText()
                if (uri.isImage(requireContext())) {
                    CommentImagePreviewActivity.start(
                        this,
                        timelineItem.id,
                        timelineViewModel.currentItem?.title,
                        uri,
                        comment
                    )
                } else if (uri.isVideo(requireContext())) {
                    CommentVideoPreviewActivity.start(
                        this,
                        timelineItem.id,
                        timelineViewModel.currentItem?.title,
                        uri,
                        comment
                    )
                }
            }
        }
    }

    private fun attachVideoFromCamera(resultCode: Int, timelineItem: TimelineItem) {
        if (resultCode == Activity.RESULT_OK) {
            // The URI is the one `mediaPicker` recorded when capture started, not one taken from
            // the result intent.
            val uri: Uri? = mediaPicker.videoUri
            uri?.let {
                CommentVideoPreviewActivity.start(
                    this,
                    timelineItem.id,
                    timelineViewModel.currentItem?.title,
                    uri,
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).getText()
                )
            }
        }
    }

    private fun attachImageFromCamera(resultCode: Int, timelineItem: TimelineItem) {
        if (resultCode == Activity.RESULT_OK) {
            // The URI is the one `mediaPicker` recorded when capture started, not one taken from
            // the result intent.
            val uri: Uri? = mediaPicker.photoUri
            uri?.let {
                CommentImagePreviewActivity.start(
                    this,
                    timelineItem.id,
                    timelineViewModel.currentItem?.title,
                    uri,
                    requireView().findViewById<QMessagingBottomBar>(R.id.commentsMessagingBar).getText()
                )
            }
        }
    }

    /**
     * The request codes mark this fragment's own permission requests in
     * `onRequestPermissionsResult`.
     */
    companion object {
        private const val ARG_TIMELINE_ITEM = "nl.teltetro.app.TIMELINE_ITEM"
        private const val REQUEST_RECORD_AUDIO = 2001
        private const val REQUEST_IMAGE_FROM_STORAGE = 2002

        /**
         * The item is stored under the same key that `onCreateView` and `onSaveInstanceState` use.
         */
        fun newInstance(timelineItem: TimelineItem): TimelineDetailFragment {
            val fragment = TimelineDetailFragment()
            fragment.arguments = bundleOf(ARG_TIMELINE_ITEM to timelineItem)
            return fragment
        }
    }
}
