/*
 * Exposes the comments for one content id, and the progress of sending, deleting and reporting
 * comments, as LiveData for the UI. loadComments sets contentId, which maps to a paged resource
 * from the repository; the paged list, load states and counter are switched from that resource.
 * Send, delete and report calls set loading, run the repository call on the io scheduler, then set
 * success or error on the main thread. Their subscriptions, and the user-info subscription, go
 * into disposables, while per-content subscriptions go into loadDisposables, which each load
 * clears; onCleared disposes both.
 */
package nl.teltetro.ui.comments

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.connectivity.ConnectionLiveData
import app.connectivity.ConnectionState
import app.di.Event
import app.di.PagedResource
import app.di.QResource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentMediaItem
import nl.teltetro.data.comments.CommentMediaItemDefaults
import nl.teltetro.data.comments.CommentRemovedResponse
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserStore
import timber.log.Timber
import java.io.File

class CommentsViewModel(
  private val commentsRepository: CommentRepository,
  private val audioStateMachine: CommentMediaItemDefaults,
  private val userStore: UserStore
) : ViewModel() {

  /**
   * Holds the user-info subscription and the send, delete and report subscriptions, which live
   * until onCleared.
   */
  private val disposables = CompositeDisposable()
  /**
   * Holds only the subscriptions made by loadComments, so they can be cleared when a new content
   * id is loaded without cancelling pending send, delete or report calls.
   */
  private val loadDisposables = CompositeDisposable()
  /**
   * Each new value set here makes the comments mapping fetch a new paged resource.
   */
  private val contentId = MutableLiveData<Int>()
  private val userInfo = MutableLiveData<UserInfo>()

  // Loads a new paged comment source whenever the content id changes
  private val comments: LiveData<PagedResource<CommentMediaItem>> =
    Transformations.map(contentId) { commentsRepository.getCommentsPaged(it) }

  /**
   * Shared by text and audio sends, so a second send overwrites the state of the first.
   */
  private val sendState = MutableLiveData<QResource<Event<CommentItemResponse>>>()
  private val deleteState = MutableLiveData<QResource<Event<Long>>>()
  private val reportState = MutableLiveData<QResource<Event<Long>>>()
  private val audioState = MutableLiveData<CommentMediaItem>()
  private val commentAdded = MutableLiveData<CommentItemResponse>()
  private val commentRemoved = MutableLiveData<CommentRemovedResponse>()

  /**
   * Runs on construction, so userInfo can be filled before any load call.
   */
  init {
    subscribeToUserInfo()
  }

  /**
   * Each read of this getter builds a new switchMap LiveData, so a caller should read it once and
   * keep the result; the same holds for loadMoreState, initialLoadingState and getCounter.
   */
  val commentsPagedList: LiveData<PagedList<CommentMediaItem>>
    get() = Transformations.switchMap(comments) { it.pagedList }
  val loadMoreState
    get() = Transformations.switchMap(comments) { it.loadMoreState }
  val initialLoadingState
    get() = Transformations.switchMap(comments) { it.initialLoadingState }

  /**
   * Each emission replaces userInfo with the unwrapped, possibly null value.
   */
  private fun subscribeToUserInfo() {
    disposables += userStore.observeUserInfo()
      .subscribe {
        userInfo.value = it.toNullable()
      }
  }

  fun getReportState(): LiveData<QResource<Event<Long>>> {
    return reportState
  }

  fun getDeleteState(): LiveData<QResource<Event<Long>>> {
    return deleteState
  }

  fun getSendState(): LiveData<QResource<Event<CommentItemResponse>>> {
    return sendState
  }

  fun getUserInfo(): LiveData<UserInfo> {
    return userInfo
  }

  fun getCounter(): LiveData<Int> {
    return Transformations.switchMap(comments) { it.counter }
  }

  fun getAudioState(): LiveData<CommentMediaItem> {
    return audioState
  }

  /**
   * Success carries the commentId passed in, so observers know which comment went. The contentId
   * parameter shadows the contentId field inside this method.
   */
  fun deleteComment(commentId: Long, contentId: Int, accessToken: String?) {
    deleteState.value = QResource.loading()
    val disposable = commentsRepository
      .deleteReaction(commentId, contentId, accessToken)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { deleteState.value = QResource.success(Event(commentId)) },
        { error -> deleteState.value = QResource.error(error) }
      )

    disposables += disposable
  }

  /**
   * Returns a new ConnectionLiveData on every call, tied to the given activity.
   */
  fun getConnectionState(activity: Activity): LiveData<ConnectionState> {
    return ConnectionLiveData(activity)
  }

  /**
   * For example, loadComments(5) then loadComments(7) drops the added and removed subscriptions
   * for 5 and subscribes for 7.
   */
  fun loadComments(programId: Int) {
    contentId.value = programId

    // A later call disposes the subscriptions made by the previous one before adding new ones.
    loadDisposables.clear()
    // The audio state subscription does not depend on programId, but it is recreated on each load.
    loadDisposables += audioStateMachine.observe()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data -> audioState.value = data },
        { error -> Timber.e(error, "Error when loading comments") }
      )

    loadDisposables += commentsRepository
      .observeCommentAdded(programId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data -> commentAdded.value = data },
        { error -> Timber.e(error, "Error when updating comments through socket") }
      )

    loadDisposables += commentsRepository
      .observeCommentRemoved(programId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data -> commentRemoved.value = data },
        { error -> Timber.e(error, "Error when updating comments through socket") }
      )
  }

  fun getCommentAdded(): LiveData<CommentItemResponse> {
    return commentAdded
  }

  fun getCommentRemoved(): LiveData<CommentRemovedResponse> {
    return commentRemoved
  }

  /**
   * Unlike deleteComment, this only calls the repository and sets no state.
   */
  fun removeComment(commentId: Long) {
    commentsRepository.removeComment(commentId)
  }

  /**
   * Success carries the reported commentId; the reason is passed to the repository unchanged.
   */
  fun reportComment(commentId: Long, contentId: Int, accessToken: String?, reason: CommentReportReason) {
    reportState.value = QResource.loading()
    val disposable = commentsRepository
      .reportReaction(commentId, contentId, accessToken, reason)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { reportState.value = QResource.success(Event(commentId)) },
        { error -> reportState.value = QResource.error(error) }
      )

    disposables += disposable
  }

  /**
   * Before the first loadComments the comments value is null, so this does nothing; later it
   * invokes the current resource's retryAction if one is set.
   */
  fun retry() {
    comments.value?.retryAction?.invoke()
  }

  /**
   * Loading is set before the call, so the UI sees loading even if the call fails at once.
   */
  fun sendAudioComment(programId: Int, accessToken: String?, file: File) {
    sendState.value = QResource.loading()
    val disposable = commentsRepository
      .postAudioComment(programId, accessToken, file)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data -> sendState.value = QResource.success(Event(data)) },
        { error -> sendState.value = QResource.error(error) }
      )

    disposables += disposable
  }

  fun sendTextComment(programId: Int, accessToken: String?, text: String) {
    sendState.value = QResource.loading()
    val disposable = commentsRepository
      .postTextComment(programId, accessToken, text)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { data -> sendState.value = QResource.success(Event(data)) },
        { error -> sendState.value = QResource.error(error) }
      )

    disposables += disposable
  }

  /**
   * Dispose, unlike clear, also makes each composite dispose anything added to it later.
   */
  override fun onCleared() {
    disposables.dispose()
    loadDisposables.dispose()
    super.onCleared()
  }

  /**
   * Only passes the comment to the repository and sets no LiveData.
   */
  fun saveComment(comment: CommentItemResponse) {
    commentsRepository.insertComment(comment)
  }
}
