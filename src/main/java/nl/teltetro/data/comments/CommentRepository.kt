/*
 * Serves comments for one content item: getCommentsPaged builds a paged list through a
 * CommentDataSourceFactory, the post methods upload text or media as multipart requests, and
 * delete and report call the API directly. Each write checks sign-in first and logs an analytics
 * event. Only getCommentsPaged sets the factory, so removeComment and insertComment must come
 * after it and act on the most recently built list. Socket subscriptions deliver added and removed
 * comments filtered by content id.
 */
package nl.teltetro.data.comments

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.di.PagedResource
import app.di.UriRequestBody
import app.di.Resource
import app.util.getFileName
import app.util.toSingle
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import nl.teltetro.analytics.AnalyticsContentObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.ContentType
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.websocket.CommentRemovedResponseFrame
import nl.teltetro.data.websocket.CommentResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/** The load state of a comments page; the pages' states are kept untyped, as Resource<*>. */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
private typealias LoadResult<T> = Resource<*>

class CommentRepository(
    private val api: ApiService,
    private val socket: SubscriptionManager,
    private val userStore: UserStore,
    private val commentsStore: TaggedCommentsStore,
    private val analyticsTracker: AnalyticsTracker,
    private val contentResolver: ContentResolver
) {
    // Replaced on each getCommentsPaged call; reading it before the first call throws
    // UninitializedPropertyAccessException.
    private lateinit var dataSourceFactory: CommentDataSourceFactory

    fun getCommentsPaged(itemId: Int): PagedResource<CommentMediaItem> {
        // Pages of 20 with a first load of 40, i.e. two pages; the next page is requested once the
        // user is within 10 items of the loaded end, and without placeholders the list holds only
        // loaded rows.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(20)
            .setInitialLoadSizeHint(40)
            .setPrefetchDistance(10)
            .build()

        // These three states and the initial key, which starts at 0, are handed to the factory and
        // also exposed through the returned PagedResource.
        val initialLoadState = MutableLiveData<LoadResult<CommentItemResponse>>()
        val pagedLoadState = MutableLiveData<LoadResult<CommentItemResponse>>()
        val refreshState = MutableLiveData<LoadResult<CommentItemResponse>>()
        val initialLoadKey = MutableLiveData<Int>(0)

        dataSourceFactory = CommentDataSourceFactory(api, commentsStore, itemId, initialLoadState, pagedLoadState, refreshState, initialLoadKey)
        val pagedList: LiveData<PagedList<CommentMediaItem>> = LivePagedListBuilder(dataSourceFactory, config).build()

        // The retry, retry-all and invalidate actions look up the current list's data source when
        // invoked, so they follow reloads; with no list yet or a source of another type they do
        // nothing.
        return PagedResource(
            pagedList,
            refreshState,
            pagedLoadState,
            initialLoadState,
            initialLoadKey,
            { pagedList.value?.dataSource?.let { it as? CommentDataSource }?.retryPreviousLoad() },
            { pagedList.value?.dataSource?.let { it as? CommentDataSource }?.retryAll() },
            { pagedList.value?.dataSource?.let { it as? CommentDataSource }?.invalidate() }
        )
    }

    fun getCommentCount(itemId: Int) =
        api.getCommentCount(itemId)

    fun postTextComment(itemId: Int, itemName: String?, text: String) =
        postComment(itemId, itemName, text = text)

    fun postAudioComment(itemId: Int, itemName: String?, file: File) =
        postComment(itemId, itemName, text = null, media = file.asRequestBody("audio/*".toMediaTypeOrNull()), fileName = file.name)

    fun postVideoComment(itemId: Int, itemName: String?, text: String?, videoUri: Uri): Single<CommentItemResponse> {
        // The request body is created at call time, while the name lookup below waits for
        // subscription.
        val media = UriRequestBody.forVideo(contentResolver, videoUri)
        // The file name is resolved once the returned Single is subscribed to
        return { contentResolver.getFileName(videoUri, DEFAULT_VIDEO_FILE_EXT) }.toSingle()
            .flatMap { fileName -> postComment(itemId, itemName, text = text, media = media, fileName = fileName) }
    }

    // Unlike the video path, the image file name is resolved as soon as this method is called.
    fun postImageComment(itemId: Int, itemName: String?, text: String?, imageUri: Uri): Single<CommentItemResponse> =
        postComment(itemId, itemName, text = text, media = UriRequestBody.forImage(contentResolver, imageUri), fileName = contentResolver.getFileName(imageUri, DEFAULT_IMAGE_FILE_EXT))

    fun deleteReaction(commentId: Long, itemId: Int?, itemName: String?): Completable {
        // The sign-in check comes first, so a signed-out user gets an error Completable and no
        // analytics event is logged.
        if (userStore.isSignedIn().not()) return Completable.error(NotSignedInException)
        analyticsTracker.logEvent(EVENT_DELETE_REACTION, AnalyticsContentObject(itemId, itemName, ContentType.ARTICLE).toBundle())
        return api.deleteComment(commentId)
    }

    fun reportReaction(commentId: Long, itemId: Int?, itemName: String?, reason: CommentReportReason): Completable {
        if (userStore.isSignedIn().not()) return Completable.error(NotSignedInException)
        analyticsTracker.logEvent(EVENT_REPORT_REACTION, AnalyticsContentObject(itemId, itemName, ContentType.ARTICLE).toBundle())
        // The comment is tagged when this method runs, before the returned Completable is
        // subscribed, so the tag stays even if the report request fails or never runs.
        commentsStore.tagComment(commentId)
        return api.reportComment(commentId, reason)
    }

    // Shared by all post methods; the analytics event is logged when this method runs, not when
    // the request succeeds.
    private fun postComment(itemId: Int, itemName: String?, text: String?, media: RequestBody? = null, fileName: String? = null): Single<CommentItemResponse> {
        if (userStore.isSignedIn().not()) return Single.error(NotSignedInException)
        analyticsTracker.logEvent(EVENT_ADD_REACTION, AnalyticsContentObject(itemId, itemName, ContentType.ARTICLE).toBundle())
        // Media travels as a form part named media with the given file name; with no media the
        // part argument is null.
        return api.postComment(itemId, text, media?.let { MultipartBody.Part.createFormData("media", fileName, it) })
    }

    fun removeComment(commentId: Long) {
        dataSourceFactory.removeComment(commentId)
    }
    fun insertComment(comment: CommentItemResponse) {
        dataSourceFactory.insertComment(comment)
    }

    fun clearTaggedComments() {
        commentsStore.clearTags()
    }

    fun isCommentTagged(commentId: Long?): Boolean {
        return commentsStore.isTagged(commentId)
    }

    // Joins the new-comments channel, unwraps each frame's comment and drops comments for other
    // content ids.
    fun observeCommentAdded(itemId: Int): Flowable<CommentItemResponse> =
        socket.join(SubscriptionManager.newComments(), CommentResponseFrame::class.java).map { it.comment }.filter { it.contentId == itemId }

    fun observeCommentRemoved(itemId: Int): Flowable<CommentRemovedResponse> =
        socket.join(SubscriptionManager.deleteComments(), CommentRemovedResponseFrame::class.java).map { it.comment }.filter { it.contentId == itemId }

    object ResponseMapper {

        /**
         * Flattens threads so each comment is followed by its replies: A with replies r1, r2 and
         * then B gives [A, r1, r2, B]; null replies add nothing.
         */
        fun toItems(response: List<CommentItemResponse>): List<CommentMediaItem> =
            response.flatMap { comment ->
                listOf(toItem(comment, CommentType.COMMENT)) + (comment.replies?.let { replies ->
                    replies.map { reply -> toItem(reply, CommentType.REPLY) }
                } ?: emptyList())
            }

        fun toItem(response: CommentItemResponse, type: CommentType) =
            CommentMediaItem(CommentItem(response.id, response.from, response.commentedAt.time, response.contentId, response.text, response.replies, response.media, type))
    }

    companion object {
        private const val EVENT_DELETE_REACTION = "delete_reaction"
        private const val EVENT_ADD_REACTION = "add_reaction"

        private const val EVENT_REPORT_REACTION = "report_reaction"

        private const val DEFAULT_IMAGE_FILE_EXT = "jpg"
        private const val DEFAULT_VIDEO_FILE_EXT = "mp4"
    }
}
