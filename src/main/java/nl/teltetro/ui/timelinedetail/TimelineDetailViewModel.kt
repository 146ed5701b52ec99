/*
 * Backs a screen that shows one timeline item: it loads the item's details, favorite state and
 * live comment count, and exposes featured comments and related items as paged lists. A selection
 * made through setCurrentItem or setCurrentPosition leads to refresh, which replaces the per-item
 * subscriptions and pushes results into timelineItemLiveData. featuredComments and relatedItems
 * both switch on that LiveData, so each new details state rebuilds their paged lists. Comments
 * sent from this screen are kept in newComments and merged into the featured list, and hidden ids
 * filter it out; both changes invalidate the current data source so the list is rebuilt. Work runs
 * on RxJava, and onCleared disposes every held subscription.
 */
package nl.teltetro.ui.timelinedetail

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.di.Event
import app.di.Resource
import app.core.share.ShareActivityHandler
import app.core.share.ShareActivityHandlerLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentMediaItemDefaults
import nl.teltetro.data.comments.CommentRemovedResponse
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.comments.CommentRepository.ResponseMapper
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.TimelineRepository
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserStore
import timber.log.Timber

/**
 * Dependencies arrive through the constructor; the init block starts the user-info and
 * audioStateMachine subscriptions as soon as the ViewModel exists.
 */
class TimelineDetailViewModel(
    private val timelineRepo: TimelineRepository,
    private val favoriteRepo: FavoritesRepository,
    private val commentsRepo: CommentRepository,
    private val audioStateMachine: CommentMediaItemDefaults,
    private val userStore: UserStore
) : ViewModel() {

    /**
     * Holds subscriptions that live as long as the ViewModel: user info, the audioStateMachine
     * stream, favorite toggles, and the send, delete and report requests.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds only the four per-item subscriptions started by refresh; clearing it on each refresh
     * stops the streams of the previously shown item.
     */
    private val refreshDisposables = CompositeDisposable()

    private val timelineItemLiveData = MutableLiveData<Resource<TimelineItem>>()
    private val isFavoriteLiveData = MutableLiveData<Boolean>()
    private val errorLiveData = MutableLiveData<Event<Throwable>>()
    private val shareLiveData = MutableLiveData<Event<ShareEvent>>()
    private val navigationItemLiveData = MutableLiveData<Event<TimelineItem>>()
    private val deleteCommentLiveData = MutableLiveData<Resource<Event<Long>>>()
    private val reportCommentLiveData = MutableLiveData<Resource<Event<Long>>>()
    private val commentCountLiveData = MutableLiveData<Int>()
    private val userInfoLiveData = MutableLiveData<UserInfo>()
    private val currentCommentLiveData = MutableLiveData<CommentMediaItem>()
    private val sendCommentLiveData = MutableLiveData<Resource<Event<CommentItemResponse>>>()
    /**
     * Comments posted from this screen for the current item; setCurrentItem empties it so comments
     * from one item never merge into another.
     */
    private val newComments = mutableListOf<CommentItemResponse>()
    /**
     * Ids hidden locally through hideComment; they are filtered out of every list built by the
     * featured-comments factory.
     */
    private var hiddenCommentIds = mutableListOf<Long>()
    private val commentRemovedLiveData = MutableLiveData<CommentRemovedResponse>()

    /**
     * Starts as an already disposed handle, so the first refreshComments can call dispose without
     * a null check.
     */
    private var commentCountDisposable = Disposables.disposed()

    var currentItem: TimelineItem? = null
        private set

    val commentCount: LiveData<Int> get() = commentCountLiveData
    val deleteCommentState: LiveData<Resource<Event<Long>>> get() = deleteCommentLiveData
    val reportCommentState: LiveData<Resource<Event<Long>>> get() = reportCommentLiveData
    val commentSendState: LiveData<Resource<Event<CommentItemResponse>>> get() = sendCommentLiveData
    val commentPlaybackStates: LiveData<CommentMediaItem> get() = currentCommentLiveData

    /**
     * The most recent source built by the featured-comments factory, kept so addNewComment and
     * hideComment can invalidate it.
     */
    private var commentsDataSource: DataSource<String, CommentMediaItem>? = null

    val featuredComments: LiveData<PagedList<CommentMediaItem>>
        get() = Transformations.switchMap(timelineItemLiveData) {
            // This mutable copy is captured by the factory and survives each create() for the same
            // details state. Sent comments are added to it, so it can grow across invalidations.
            val commentItems = it.data?.featuredComments?.toMutableList() ?: mutableListOf()
            val sourceFactory = object : DataSource.Factory<String, CommentMediaItem>() {
                override fun create(): DataSource<String, CommentMediaItem> {
                    // Merge locally sent comments, then drop hidden and tagged ones
                    newComments.forEach {
                        // Uses the equality of CommentItemResponse, so a sent comment that is
                        // already in the list is not added again when create() reruns after an
                        // invalidation.
                        if(!commentItems.contains(it)) {
                            commentItems += it
                        }
                    }

                    // Hidden and tagged comments are filtered after mapping, while commentItems
                    // itself keeps them; un-hiding would need only a new create().
                    val items =
                        ResponseMapper.toItems(commentItems)
                            .filter { it.comment?.id !in hiddenCommentIds }
                            .filter { !commentsRepo.isCommentTagged(it.comment?.id)  }

                    val source =
                        ListDataSource(items)
                    // Invalidating this source makes the paged LiveData call create() again, which
                    // re-merges and re-filters with the current state.
                    commentsDataSource = source
                    return source
                }
            }

            // The page size matches the featured list held for this state. For example, 3 featured
            // comments give a page size of 3, and none give 5.
            val pageSize =
                if (commentItems.isEmpty())
                    5
                else
                    commentItems.size

            LivePagedListBuilder(sourceFactory, pageSize).build()
        }

    val errors: LiveData<Event<Throwable>> get() = errorLiveData
    val isFavorite: LiveData<Boolean> get() = isFavoriteLiveData
    val timelineItemState: LiveData<Resource<TimelineItem>> get() = timelineItemLiveData
    val navigationItem: LiveData<Event<TimelineItem>> get() = navigationItemLiveData
    val commentRemoved: LiveData<CommentRemovedResponse> get() = commentRemovedLiveData

    val relatedItems: LiveData<PagedList<TimelineItem>>
        get() = Transformations.switchMap(timelineItemLiveData) { state ->
            val items = state.data?.related ?: emptyList()

            // With no related items, a LiveData holding null is returned, so observers receive
            // null instead of an empty paged list.
            if (items.isEmpty()) {
                MutableLiveData<PagedList<TimelineItem>>()
                    .apply { value = null }
            } else {
                val sourceFactory = object : DataSource.Factory<String, TimelineItem>() {
                    override fun create(): DataSource<String, TimelineItem> {
                        return ListDataSource(items)
                    }
                }

                // The page size equals the list size, so all related items fit in one page.
                LivePagedListBuilder(sourceFactory, items.size).build()
            }
        }
    val shareState: LiveData<Event<ShareEvent>> get() = shareLiveData
    val userInfo: LiveData<UserInfo> get() = userInfoLiveData

    init {
        loadCurrentUser()
        subscribeToCurrentComment()
    }

    fun addNewComment(response: CommentItemResponse?) {
        response?.let { itemResponse ->
            newComments += itemResponse
            // A null response is ignored; otherwise the new comment appears once the current
            // source is invalidated and rebuilt.
            commentsDataSource?.invalidate()
        }
    }

    fun getShareHandler(activity: Activity): LiveData<ShareActivityHandler> {
        return ShareActivityHandlerLiveData(activity)
    }

    fun keyboardState(activity: Activity): LiveData<app.ui.KeyboardState> = app.ui.KeyboardVisibilityLiveData(activity)

    fun deleteComment(commentId: Long, taggedCommentId: Int?, taggedCommentType: String?) {
        deleteCommentLiveData.value = Resource.loading()

        disposables += commentsRepo.deleteReaction(commentId, taggedCommentId, taggedCommentType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    deleteCommentLiveData.value = Resource.error(it)
                },
                onComplete = {
                    deleteCommentLiveData.value = Resource.success(Event(commentId))
                }
            )
    }

    fun toggleFavorite(favorite: Boolean) {
        val item = currentItem
        if (item != null) {
            val completable = if (favorite) {
                // itemId is converted to Long for the favorites repository; without a current
                // item, nothing happens.
                favoriteRepo.addFavorite(item.itemId.toLong())
            } else {
                favoriteRepo.removeFavorite(item.itemId.toLong())
            }

            disposables += completable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        Timber.e(it, "Failed to (un)favorite ${item.itemId}")
                        errorLiveData.value = Event(it)
                        isFavoriteLiveData.value = isFavoriteLiveData.value
                    }
                )
        }
    }

    fun setCurrentPosition(itemId: Int) {
        val currentItemId = currentItem?.itemId
        // Switching is skipped when the matching item is already current. An unknown itemId
        // leaves the selection unchanged.
        if (currentItem == null || itemId != currentItemId) {
            // Looks only in the related list of the loaded details, so nothing happens before
            // details arrive or when the id is not among them.
            timelineItemLiveData.value?.data?.related?.find { it.itemId == itemId }
            ?.let {
                setCurrentItem(it)
            }
        }
    }

    fun openItem(item: TimelineItem) {
        navigationItemLiveData.value = Event(item)
    }

    fun refresh() {
        val item = currentItem
        if (item == null) {
            // Refreshing with no item selected yields an error state instead of a request.
            timelineItemLiveData.value = Resource.error(
                UnsupportedOperationException("Cannot refresh unloadedItem with null id")
            )
            return
        }
        // Disposes the previous item's subscriptions before new ones are added, so results from an
        // old item cannot overwrite the new state.
        refreshDisposables.clear()
        // The loading state carries the already known item while the full details are fetched.
        timelineItemLiveData.value = Resource.loading(item)

        refreshDisposables += timelineRepo.getTimelineItem(item.itemId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Failed to get timeline details for itemId: ${item.itemId}")
                    timelineItemLiveData.value = Resource.error(it)
                },
                onSuccess = {
                    timelineItemLiveData.value = Resource.success(it)
                }
            )

        // This is a continuing stream, so later favorite changes made elsewhere also update
        // isFavorite until the next refresh or onCleared.
        refreshDisposables += favoriteRepo.observeIsFavorite(item.itemId.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Timber.e(it, "Failed to resolve favorite state for article " + item.itemId)
                },
                onNext = {
                    isFavoriteLiveData.value = it
                }
            )

        // Each removal pushes the removed comment and lowers the count, clamped at zero. For
        // example, with no count loaded yet, null becomes 0, 0 - 1 is -1, and the clamp stores 0.
        refreshDisposables += commentsRepo.observeCommentRemoved(item.itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error when updating comments through socket") },
                onNext = {
                    commentRemovedLiveData.value = it
                    val commentCount = (commentCountLiveData.value ?: 0) - 1
                    commentCountLiveData.value = commentCount.coerceAtLeast(0)
                }
            )

        // Each added comment raises the count by one, starting from 0 when no count has loaded
        // yet.
        refreshDisposables += commentsRepo.observeCommentAdded(item.itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error when updating comments through socket") },
                onNext = {
                    val commentCount = (commentCountLiveData.value ?: 0) + 1
                    commentCountLiveData.value = commentCount
                }
            )
    }

    fun refreshComments() {
        val item = currentItem
        if (item != null) {
            // Disposes any request still in flight, so only the latest count result is written.
            commentCountDisposable.dispose()
            commentCountDisposable = commentsRepo.getCommentCount(item.itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { Timber.e(it, "Error when updating comments through socket") },
                    onSuccess = {
                        commentCountLiveData.value = it
                    }
                )
        }
    }

    fun hideComment(commentId: Long) {
        // Duplicate ids may be added; the filter result is the same either way.
        hiddenCommentIds.add(commentId)
        commentsDataSource?.invalidate()
    }

    fun reportComment(
        commentId: Long,
        taggedCommentId: Int?,
        taggedCommentType: String?,
        reason: CommentReportReason
    ) {
        // The loading state is set synchronously before the request, and the success state carries
        // the reported comment id.
        reportCommentLiveData.value = Resource.loading()

        disposables += commentsRepo.reportReaction(
            commentId,
            taggedCommentId,
            taggedCommentType,
            reason
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    reportCommentLiveData.value = Resource.error(it)
                },
                onComplete = {
                    reportCommentLiveData.value = Resource.success(Event(commentId))
                }
            )
    }

    fun sendAudioComment(contentId: Int, threadId: String?, file: File) {
        sendCommentLiveData.value = Resource.loading()

        // On success the posted comment is also merged into the featured list through
        // addNewComment, so it shows without a reload.
        disposables += commentsRepo.postAudioComment(contentId, threadId, file)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    sendCommentLiveData.value = Resource.error(it)
                },
                onSuccess = {
                    sendCommentLiveData.value = Resource.success(Event(it))
                    addNewComment(it)
                }
            )
    }

    fun sendTextComment(contentId: Int, threadId: String?, text: String) {
        sendCommentLiveData.value = Resource.loading()

        // Mirrors sendAudioComment: send state first, then a local merge of the returned comment.
        disposables += commentsRepo.postTextComment(contentId, threadId, text)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                    onError = {
                        sendCommentLiveData.value = Resource.error(it)
                    },
                    onSuccess = {
                        sendCommentLiveData.value = Resource.success(Event(it))
                        addNewComment(it)
                    }
            )
    }

    fun setCurrentItem(item: TimelineItem) {
        // The same itemId is skipped, so calling this repeatedly does not restart every
        // subscription.
        if (currentItem?.itemId != item.itemId) {
            currentItem = item
            // Clearing happens before refresh so the first rebuilt comment list has no comments
            // from the previous item.
            newComments.clear()
            refresh()
        }
    }

    fun share(appName: String) {
        // Does nothing until details have loaded. The title is used as the subject, with the
        // app name as the fallback.
        timelineItemLiveData.value?.data?.let { item ->
            val subject = item.title ?: appName
            // Without a URL on the item, a fixed link is shared instead.
            val url = item.url ?: "https://radio.example"
            shareLiveData.value = Event(ShareEvent(subject, url))
        }
    }

    /*region local bookkeeping methods*/
    private fun loadCurrentUser() {
        // Only onNext is handled here; each emitted value is unwrapped to a nullable UserInfo
        // before it is stored.
        disposables += userStore.observeUserInfo()
            .subscribeBy(
                onNext = {
                    userInfoLiveData.value = it.toNullable()
                }
            )
    }

    private fun subscribeToCurrentComment() {
        // Forwards each CommentMediaItem from audioStateMachine to commentPlaybackStates on the
        // main thread.
        disposables += audioStateMachine.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error when loading comments") },
                onNext = {
                    currentCommentLiveData.value = it
                }
            )
    }
    /*endregion*/

    override fun onCleared() {
        // All three subscription holders are released here, so no callback writes to LiveData
        // after the ViewModel is cleared.
        disposables.clear()
        refreshDisposables.clear()
        commentCountDisposable.dispose()

        super.onCleared()
    }
}
