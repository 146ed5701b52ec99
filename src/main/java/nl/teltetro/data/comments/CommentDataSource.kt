/*
 * Serves an item's comments to the paging library as pages keyed by comment id. Each load asks the
 * API for a page, merges new comments into one shared list that skips removed ids, re-sorts it
 * newest first and hands a slice of up to 20 to the callback along with the keys for the next
 * pages. Loading, error and success states go to three LiveData holders, and the server's total
 * goes to the counter. A failed load stores its params and callback so retryAll or
 * retryPreviousLoad can replay it. Each direction has its own disposable, which cancels that
 * direction's previous request before a new one starts.
 */
package nl.teltetro.data.comments

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.di.Resource
import app.di.Status
import androidx.paging.PageKeyedDataSource
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.timeline.Pagination
import timber.log.Timber

/**
 * Loads the comments of an item page by page, keyed by comment id.
 * Comments handed in by the factory are reused and removed comments are skipped.
 */
class CommentDataSource(
    private val qApi: ApiService,
    private val commentsStore: TaggedCommentsStore,
    private val itemId: Int,
    currentComments: List<CommentItemResponse>,
    private val removedComments: Collection<Long>,
    private val initialLoadingState: MutableLiveData<Resource<*>>,
    private val loadingMoreState: MutableLiveData<Resource<*>>,
    private val refreshingState: MutableLiveData<Resource<*>>,
    private val counter: MutableLiveData<Int>
) : PageKeyedDataSource<String, CommentMediaItem>() {

    /**
     * Set when a newer-side load gets an empty response. retryPreviousLoad prefers it over
     * retryBefore.
     */
    private var retryEmptyBefore: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, CommentMediaItem>>? = null
    private var retryInitial: Pair<PageKeyedDataSource.LoadInitialParams<String>, PageKeyedDataSource.LoadInitialCallback<String, CommentMediaItem>>? = null
    private var retryAfter: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, CommentMediaItem>>? = null
    private var retryBefore: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, CommentMediaItem>>? = null
    /**
     * Seeded from the comments handed in by the factory, and every successful load adds to it.
     * commentList exposes this same list object, so the factory can carry it into the next source.
     */
    private var comments: MutableList<CommentItemResponse> = currentComments.toMutableList()
    /**
     * Each disposable starts disposed, so the first load can call dispose() before any request
     * exists.
     */
    private var initialDisposable: Disposable = Disposables.disposed()
    private var afterDisposable: Disposable = Disposables.disposed()
    private var beforeDisposable: Disposable = Disposables.disposed()

    val commentList: List<CommentItemResponse> get() = comments

    /**
     * Reads since from the next link. It is used as the older-page key when the slice holds no
     * comment to take an id from.
     */
    private fun sinceKey(pagination: Pagination): String? {
        return extractQueryParam(pagination.next, "since")
    }

    /**
     * Reads upto from the previous link. It is the newer-page fallback when the slice is empty.
     */
    private fun uptoKey(pagination: Pagination): String? {
        return extractQueryParam(pagination.previous, "upto")
    }

    /**
     * A null url gives null, and a url without the parameter also gives null.
     */
    private fun extractQueryParam(url: String?, paramName: String): String? {
        return url?.let { Uri.parse(it).getQueryParameter(paramName) }
    }

    /**
     * Replays only the newer-side load. A stored empty result wins over a stored failure, and each
     * slot is cleared before the replay so a new failure or empty result can fill it again.
     */
    fun retryPreviousLoad() {
        retryEmptyBefore?.let { (params, callback) ->
            refreshingState.postValue(Resource.loading<Any>())
            retryEmptyBefore = null
            loadBefore(params, callback)
        } ?: retryBefore?.let { (params, callback) ->
            refreshingState.postValue(Resource.loading<Any>())
            retryBefore = null
            loadBefore(params, callback)
        }
    }

    /**
     * Replays every stored failed load in the order initial, after, before. Each slot is cleared
     * first because the replayed load may fail and refill it. retryEmptyBefore is left to
     * retryPreviousLoad.
     */
    fun retryAll() {
        retryInitial?.let { (params, callback) ->
            retryInitial = null
            loadInitial(params, callback)
        }
        retryAfter?.let { (params, callback) ->
            retryAfter = null
            loadAfter(params, callback)
        }
        retryBefore?.let { (params, callback) ->
            retryBefore = null
            loadBefore(params, callback)
        }
    }

    /**
     * Loads older comments. The page is cut from the whole merged list, not from this response
     * alone, so comments fetched earlier can appear in it.
     */
    override fun loadAfter(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, CommentMediaItem>) {
        loadingMoreState.postValue(Resource.loading<Any>())
        // Cancels an older-side request still in flight, so only the newest request's response
        // reaches a callback.
        afterDisposable.dispose()
        afterDisposable = qApi.getComments(itemId, params.requestedLoadSize, params.key)
            .subscribeBy(
                { error ->
                    Timber.e(error, "Failed to load after comments for key: ${params.key}")
                    // Keeps this exact request so retryAll can replay it.
                    retryAfter = params to callback
                    loadingMoreState.postValue(Resource.error<Any>(error))
                },
                { response ->
                    Timber.d("Received upto (${params.key}) comments! Count: ${response.comments.size}")

                    // Skips comments already in the list (by equality) and any id in
                    // removedComments, so overlapping pages don't duplicate rows.
                    comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments }) // Add new unique items to the list

                    // Newest to oldest
                    val sortedComments = comments.sortedByDescending { it.id }

                    // Example: with merged ids 50 down to 1 and key 30, the slice is ids 29 down
                    // to 10, and 10 becomes the next older key.
                    val rawComments = sortedComments.filter { it.id < params.key.toInt() }.take(20) // Get the previous 20

                    // Tagged comments are removed after slicing, so a page can hold fewer than 20
                    // items while the keys still come from the unfiltered slice.
                    val result = CommentRepository.ResponseMapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                    // With nothing older, the key falls back to the "since" link; if that is
                    // absent too, the key is null and no older page is asked for.
                    callback.onResult(
                        result,
                        (rawComments.lastOrNull()?.id
                            ?: sinceKey(response.pagination))?.toString()
                    )
                    // The counter takes the server's total on every successful response.
                    counter.postValue(response.totalCount)
                    loadingMoreState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * Loads newer comments by asking for those since the key. Its request status is reported
     * through refreshingState.
     */
    override fun loadBefore(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, CommentMediaItem>) {
        beforeDisposable.dispose()
        beforeDisposable = qApi.getComments(itemId, params.requestedLoadSize, since = params.key)
            .subscribeBy(
                { error ->
                    Timber.e(error, "Failed to load before comments for key: ${params.key}")
                    retryBefore = params to callback
                    refreshingState.postValue(Resource.error<Any>(error))
                },
                { response ->
                    Timber.d("Received since (${params.key}) comments! Count: ${response.comments.size}")

                    // An empty response hands nothing to the callback. The request is kept for
                    // retryPreviousLoad, and refreshingState still reports success.
                    if (response.comments.isNotEmpty()) {

                        comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments })    // Add new unique items to the list

                        // Newest to oldest
                        val sortedComments = comments.sortedByDescending { it.id }

                        // Sorted newest first, so the page is the 20 ids just above the key, and
                        // the key handed on is the highest id among them.
                        val rawComments = sortedComments.filter { it.id > params.key.toInt() }.takeLast(20) // Get the next 20

                        val result = CommentRepository.ResponseMapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                        // Example: with merged ids 60 down to 1 and key 30, the filter keeps 60 to
                        // 31, takeLast keeps 50 to 31, and 50 is passed on as the next newer key.
                        callback.onResult(
                            result,
                            (rawComments.firstOrNull()?.id ?: uptoKey(response.pagination))?.toString()
                        )
                        counter.postValue(response.totalCount)
                    } else retryEmptyBefore = params to callback

                    refreshingState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * When the list already holds comments, as after an invalidation, they are shown at once
     * without a request. Only an empty list goes to the network.
     */
    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<String>, callback: PageKeyedDataSource.LoadInitialCallback<String, CommentMediaItem>) {
        Timber.d("Loading ${params.requestedLoadSize} initial comments")

        if (comments.isEmpty()) {
            initialLoadingState.postValue(Resource.loading<Any>())
            initialDisposable.dispose()

            // An empty first page is turned into an error, so it takes the error path and can be
            // replayed by retryAll.
            initialDisposable = qApi.getComments(itemId, params.requestedLoadSize)
                .map { response -> if (response.comments.isEmpty()) throw NoSuchElementException("No Timeline Items") else response }
                .subscribeBy(
                    { error ->
                        Timber.e(error, "Failed to load initial comments")

                        retryInitial = params to callback
                        initialLoadingState.postValue(Resource.error<Any>(error))
                    },
                    { response ->
                        Timber.d("Received initial comments! Count: ${response.comments.size}")

                        comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments }) // Add new unique items to the list

                        // Newest to oldest
                        val sortedComments = comments.sortedByDescending { it.id }

                        // Example: with merged ids 50 down to 26, the first 20 are 50 to 31, so 50
                        // becomes the key for loadBefore and 31 the key for loadAfter.
                        val rawComments = sortedComments.take(20)
                        val result = CommentRepository.ResponseMapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                        callback.onResult(
                            result,
                            (rawComments.firstOrNull()?.id
                                ?: uptoKey(response.pagination))?.toString(),
                            (rawComments.lastOrNull()?.id
                                ?: sinceKey(response.pagination))?.toString()
                        )
                        counter.postValue(response.totalCount)
                        initialLoadingState.postValue(Resource<Any>(Status.SUCCESS))
                    }
                )
        } else {
            // The whole cached list becomes one page, keyed by its highest and lowest ids. first()
            // and last() are called only in this branch, where the list is not empty.
            val sortedComments = comments.sortedByDescending { it.id }
            callback.onResult(
                CommentRepository.ResponseMapper.toItems(sortedComments).filter { !commentsStore.isTagged(it.comment?.id) },
                sortedComments.first().id.toString(),
                sortedComments.last().id.toString()
            )
        }
    }

    companion object
}
