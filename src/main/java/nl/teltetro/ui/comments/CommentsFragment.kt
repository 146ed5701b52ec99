/*
 * Shows one content item's comments as a paged list fed by CommentsViewModel, and lets the user
 * post, delete, report and play them. onViewCreated wires the toolbar, list, error layout and
 * bottom bar, starts loadComments and only then observes the ViewModel. Results from sends,
 * deletes, reports, media previews and socket pushes all go through addComment and removeComment.
 * These guard against duplicates before asking the ViewModel to change the list. The header count
 * starts from the arguments or the saved state, then follows the ViewModel's counter once the
 * first page state has arrived.
 */
package nl.teltetro.ui.comments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioRecorder
import app.audio.PlaybackController
import app.camera.ImageHelper
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.Status
import app.util.hasPermission
import app.util.isImage
import app.util.isVideo
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import nl.teltetro.app.R
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentMediaItemDefaults
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QMessagingBottomBar
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.image.ImageDetailActivity
import nl.teltetro.ui.main.MainActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * All comments of one content item, page by page, with the composer to post text, voice, photo and
 * video comments. Comments added or removed elsewhere arrive over the socket.
 */
class CommentsFragment : BaseMiniPlayerFragment() {

    /**
     * Asks BaseMiniPlayerFragment to keep the mini player hidden on this screen.
     */
    override val miniPlayerState = MiniPlayerState.HIDDEN

    private val viewModel: CommentsViewModel by viewModel()
    private val audioStateMachine: CommentMediaItemDefaults by inject()
    /**
     * Built on first use from the injected CommentMediaItemDefaults and released with the view in
     * onDestroyView.
     */
    private val playbackController by lazy { PlaybackController(audioStateMachine) }
    private val audioRecorder by lazy { AudioRecorder() }
    private val imageHelper by lazy { ImageHelper() }

    /**
     * requireArguments throws without arguments; newInstance always sets them, and contentTitle
     * may be null.
     */
    private val contentId by lazy { requireArguments().getInt(CONTENT_ID) }
    private val contentTitle by lazy { arguments?.getString(CONTENT_TITLE) }
    /**
     * The number in the header, kept across recreation through onSaveInstanceState.
     */
    private var commentCount = 0

    /** Set once the first page has come (or the item has no comments yet); live changes wait for it. */
    private var loaded = false
    /**
     * Fetched once, so the loading-state observer and the counter observer read the same LiveData.
     */
    private val counter by lazy { viewModel.getCounter() }

    /** Ids added or removed here: a comment posted here comes back over the socket too. */
    private val addedIds = mutableSetOf<Long>()
    /**
     * An id is passed to the ViewModel for removal at most once, even when the delete result and
     * the socket push both report it.
     */
    private val removedIds = mutableSetOf<Long>()

    private val adapter by lazy {
        // Each callback routes to the ViewModel, the playback controller or a media screen, always
        // with this fragment's contentId and contentTitle.
        CommentAdapter(
            onPlayAudio = ::onCommentPlay,
            onSeekAudio = { playbackController.seekItem(it) },
            onImageClicked = { _, url, type -> onMediaClicked(url, type) },
            onDeleteClicked = { viewModel.deleteComment(it, contentId, contentTitle) },
            onReportClicked = { id, reason -> viewModel.reportComment(id, contentId, contentTitle, reason) },
            onRetryClick = { viewModel.retry() },
            onUrlClicked = { url -> url?.let { (activity as? MainActivity)?.openWebPage(it) } }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_comments, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over the arguments, so a count changed by adds and removes survives
        // recreation; on first creation the caller's count is used.
        commentCount = savedInstanceState?.getInt(COMMENT_COUNT) ?: requireArguments().getInt(COMMENT_COUNT)

        view.findViewById<QToolbar>(R.id.toolbar).apply {
            title = contentTitle.orEmpty()
            // The toolbar's back button reports RefreshEvent.
            onClickListener = { if (it == RefreshEvent) activity?.onBackPressed() }
        }

        view.findViewById<RecyclerView>(R.id.commentsList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Assigning the lazy adapter here creates it, so its callbacks exist before any list
            // is submitted.
            adapter = this@CommentsFragment.adapter
        }
        view.findViewById<QErrorLayout>(R.id.commentsError).onRetry = { viewModel.retry() }
        setupBottomBar(view.findViewById(R.id.commentsBottomBar))
        // Shows the argument or saved count until the ViewModel's counter takes over.
        showCount()

        // The load is started before observing; the observers then receive the current state as
        // soon as they are attached.
        viewModel.loadComments(contentId)
        observeViewModel()
    }

    private fun setupBottomBar(bottomBar: QMessagingBottomBar) {
        bottomBar.setAudioUtils(audioRecorder)
        bottomBar.setOnSendClicked { text ->
            if (text.isNotBlank()) viewModel.sendTextComment(contentId, contentTitle, text)
        }
        bottomBar.setOnRecordClicked {
            if (requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)) {
                bottomBar.startRecording()
            } else {
                // When the permission is granted later, onRequestPermissionsResult starts the
                // recording.
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            }
        }
        bottomBar.setOnSendAudioClicked {
            // Nothing is sent when the recorder has no output file.
            audioRecorder.outputFile?.let { viewModel.sendAudioComment(contentId, contentTitle, it) }
        }
        bottomBar.setOnCameraClicked { imageHelper.takePhoto(this) }
        bottomBar.setOnPlusClicked { imageHelper.pickMedia(this) }
    }

    private fun observeViewModel() {
        // Each new paged list replaces the adapter's content, including after saveComment or
        // removeComment.
        viewModel.commentsPagedList.observe(viewLifecycleOwner) { adapter.submitList(it) }

        viewModel.initialLoadingState.observe(viewLifecycleOwner) { state ->
            val loader = requireView().findViewById<View>(R.id.commentsLoader)
            val error = requireView().findViewById<QErrorLayout>(R.id.commentsError)
            // The loader shows only while the first page is loading.
            loader.visibility = if (state?.status == Status.LOADING) View.VISIBLE else View.GONE
            // The data source turns an empty first page into NoSuchElementException: no comments yet.
            val empty = state?.status == Status.ERROR && state.error is NoSuchElementException
            if (state?.status == Status.SUCCESS || empty) {
                // Example: the arguments said 5 and the counter already holds 7, so the header
                // changes to 7 once the first page or the empty result arrives.
                loaded = true
                counter.value?.let { commentCount = it; showCount() }
            }
            if (state?.status == Status.ERROR && !empty) {
                error.setException(state.error)
                error.visibility = View.VISIBLE
            } else {
                error.visibility = View.GONE
            }
        }

        // The server's total, then one up or down for each comment added or removed here.
        counter.observe(viewLifecycleOwner) { count -> if (loaded && count != null) { commentCount = count; showCount() } }

        // Only the status reaches the adapter; a null state or status is ignored.
        viewModel.loadMoreState.observe(viewLifecycleOwner) { state -> state?.status?.let { adapter.setStatus(it) } }

        // The adapter gets the signed-in profile id, or null when there is no user info.
        viewModel.getUserInfo().observe(viewLifecycleOwner) { adapter.setCurrentUserId(it?.profileId) }

        // Each audio state change updates the matching comment row.
        viewModel.getAudioState().observe(viewLifecycleOwner) { adapter.updateItem(it) }

        viewModel.getSendState().observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                // getContentIfNotHandled yields the comment only once, so a re-attached observer
                // does not clear the input or add the comment again.
                Status.SUCCESS -> result.data?.getContentIfNotHandled()?.let { comment ->
                    val bottomBar = requireView().findViewById<QMessagingBottomBar>(R.id.commentsBottomBar)
                    bottomBar.clearInput()
                    bottomBar.setIdleState()
                    addComment(comment)
                }
                Status.ERROR -> showError(result.error, result.message)
                else -> {}
            }
        }

        viewModel.getDeleteState().observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                // Only the comment's id is returned; removeComment ignores it if it is no longer
                // shown.
                Status.SUCCESS -> result.data?.getContentIfNotHandled()?.let { removeComment(it) }
                Status.ERROR -> showError(result.error, result.message)
                else -> {}
            }
        }

        viewModel.getReportState().observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                // A reported comment is hidden from this user.
                Status.SUCCESS -> result.data?.getContentIfNotHandled()?.let { removeComment(it) }
                Status.ERROR -> showError(result.error, result.message)
                else -> {}
            }
        }

        // Socket pushes take the same path as local results; addComment and removeComment drop the
        // echo of a change made here.
        viewModel.getCommentAdded().observe(viewLifecycleOwner) { comment -> comment?.let { addComment(it) } }
        viewModel.getCommentRemoved().observe(viewLifecycleOwner) { removed -> removed?.let { removeComment(it.id) } }
    }

    /**
     * Scans the whole current list; a null list or rows without a comment never match.
     */
    private fun isShown(commentId: Long) = adapter.currentList?.any { it.comment?.id == commentId } == true

    /**
     * Before the first page a pushed comment is left to that page (inserting it would stand in for
     * the whole list); the list's counter follows the insert.
     */
    private fun addComment(comment: CommentItemResponse) {
        // The checks run in this order, so an id is recorded only once the list is loaded and the
        // comment is not shown. Example: a comment with id 42 is posted here and added; the socket
        // echo of 42 then finds it shown, or already in addedIds, and returns.
        if (!loaded || isShown(comment.id) || !addedIds.add(comment.id)) return
        viewModel.saveComment(comment)
    }

    private fun removeComment(commentId: Long) {
        // A removal for a comment not on a loaded page is ignored, and that id can still be
        // removed later.
        if (!isShown(commentId) || !removedIds.add(commentId)) return
        viewModel.removeComment(commentId)
    }

    private fun showCount() {
        view?.findViewById<TextView>(R.id.commentsHeader)?.text =
            resources.getQuantityString(R.plurals.comments_count, commentCount, commentCount)
    }

    private fun showError(error: Throwable?, message: String?) {
        // Errors arriving while detached from an activity are dropped.
        val activity = activity ?: return
        when (error) {
            // NoNetworkException and NotSignedInException are matched as single instances through
            // equality; every other error shows the general dialog with the message.
            NoNetworkException -> activity.showNoNetworkDialog()
            NotSignedInException -> activity.showNotLoggedInDialog()
            else -> activity.showGeneralErrorDialog(message)
        }
    }

    private fun onCommentPlay(comment: CommentMediaItem) {
        // Tapping play pauses a playing item, resumes a paused one and starts an idle one; an item
        // in error is stopped and a general error dialog is shown.
        when (comment.state) {
            is PlayingState -> playbackController.pauseItem(comment)
            is PausedState -> playbackController.resumeItem(comment)
            IdleState -> playbackController.playItem(comment)
            is ErrorState -> {
                playbackController.stopItem(comment)
                activity?.showGeneralErrorDialog()
            }
        }
    }

    private fun onMediaClicked(mediaUrl: String, mediaType: String) {
        if (mediaType == MediaType.IMAGE.value) {
            ImageDetailActivity.start(requireContext(), listOf(mediaUrl))
        } else if (mediaType == MediaType.VIDEO.value) {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(mediaUrl), "video/*"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from every request are ignored.
        if (resultCode != Activity.RESULT_OK) return
        // The text typed so far goes to the preview as the caption.
        val caption = view?.findViewById<QMessagingBottomBar>(R.id.commentsBottomBar)?.getText().orEmpty()
        when (requestCode) {
            // The camera writes to the uri the helper prepared; a null uri starts no preview.
            REQUEST_TAKE_PHOTO -> imageHelper.photoUri?.let { CommentImagePreviewActivity.start(this, contentId, contentTitle, it, caption) }
            REQUEST_TAKE_VIDEO -> imageHelper.videoUri?.let { CommentVideoPreviewActivity.start(this, contentId, contentTitle, it, caption) }
            REQUEST_PICK_MEDIA -> data?.data?.let { uri ->
                if (uri.isImage(requireContext())) {
                    CommentImagePreviewActivity.start(this, contentId, contentTitle, uri, caption)
                } else if (uri.isVideo(requireContext())) {
                    CommentVideoPreviewActivity.start(this, contentId, contentTitle, uri, caption)
                }
            }
            REQUEST_IMAGE_PREVIEW, REQUEST_VIDEO_PREVIEW ->
                data?.getParcelableExtra<CommentItemResponse>("COMMENT_RESPONSE")?.let {
                    view?.findViewById<QMessagingBottomBar>(R.id.commentsBottomBar)?.clearInput()
                    addComment(it)
                }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked; on denial nothing happens.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            view?.findViewById<QMessagingBottomBar>(R.id.commentsBottomBar)?.startRecording()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(COMMENT_COUNT, commentCount)
    }

    override fun onDestroyView() {
        // The player and recorder are released with the view.
        playbackController.release()
        audioRecorder.release()
        super.onDestroyView()
    }

    companion object {
        private const val CONTENT_ID = "CONTENT_ID"
        private const val CONTENT_TITLE = "CONTENT_TITLE"
        private const val CONTENT_DATE = "CONTENT_DATE"
        private const val COMMENT_COUNT = "COMMENT_COUNT"

        // The camera and picker codes are the ones app.camera.ImageHelper starts its intents with;
        // the previews answer with theirs.
        private const val REQUEST_TAKE_PHOTO = 101
        private const val REQUEST_TAKE_VIDEO = 102
        private const val REQUEST_PICK_MEDIA = 103
        private const val REQUEST_IMAGE_PREVIEW = 1100
        private const val REQUEST_VIDEO_PREVIEW = 1200
        private const val REQUEST_RECORD_AUDIO = 2002

        /**
         * The content date is stored in the arguments together with the other values.
         */
        fun newInstance(contentId: Int, contentTitle: String?, contentDate: Long?, commentCount: Int) = CommentsFragment().apply {
            arguments = bundleOf(
                CONTENT_ID to contentId,
                CONTENT_TITLE to contentTitle,
                CONTENT_DATE to contentDate,
                COMMENT_COUNT to commentCount
            )
        }
    }
}
