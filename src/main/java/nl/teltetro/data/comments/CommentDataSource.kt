package nl.teltetro.data.comments

import android.net.Uri
import androidx.lifecycle.y
import app.di.Resource
import app.di.Status
import c.q.g_2
import f.a.h0.g
import f.a.z.c_2
import f.a.z.d_2
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.timeline.Pagination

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
    private val initialLoadingState: y<Resource<*>>,
    private val loadingMoreState: y<Resource<*>>,
    private val refreshingState: y<Resource<*>>,
    private val counter: y<Int>
) : g_2<String, CommentMediaItem>() {

    /**
     * Each retry slot holds the arguments of a failed load, so it can be replayed later with the
     * same key and callback.
     */
    private var retryEmptyBefore: Pair<g_2.f_2<String>, g_2.a<String, CommentMediaItem>>? = null
    private var retryInitial: Pair<g_2.e_2<String>, g_2.c_2<String, CommentMediaItem>>? = null
    private var retryAfter: Pair<g_2.f_2<String>, g_2.a<String, CommentMediaItem>>? = null
    private var retryBefore: Pair<g_2.f_2<String>, g_2.a<String, CommentMediaItem>>? = null
    /**
     * Own copy, so comments added here do not change the list the factory handed in.
     */
    private var comments: MutableList<CommentItemResponse> = currentComments.toMutableList()
    private var initialDisposable: c_2 = d_2.a()
    private var afterDisposable: c_2 = d_2.a()
    private var beforeDisposable: c_2 = d_2.a()

    val commentList: List<CommentItemResponse> get() = comments

    /**
     * Null when there is no next link or it has no "since" parameter.
     */
    private fun sinceKey(pagination: Pagination): String? {
        return extractQueryParam(pagination.next, "since")
    }

    private fun uptoKey(pagination: Pagination): String? {
        return extractQueryParam(pagination.previous, "upto")
    }

    private fun extractQueryParam(url: String?, paramName: String): String? {
        return url?.let { Uri.parse(it).getQueryParameter(paramName) }
    }

    /**
     * A poll that came back empty takes precedence over a failed one; only one load is replayed
     * per call.
     */
    fun retryPreviousLoad() {
        retryEmptyBefore?.let { (params, callback) ->
            refreshingState.m(Resource.loading())
            retryEmptyBefore = null
            r(params, callback)
        } ?: retryBefore?.let { (params, callback) ->
            refreshingState.m(Resource.loading())
            retryBefore = null
            r(params, callback)
        }
    }

    /**
     * Each slot is cleared before its replay, so a new failure can fill it again.
     */
    fun retryAll() {
        retryInitial?.let { (params, callback) ->
            retryInitial = null
            s(params, callback)
        }
        retryAfter?.let { (params, callback) ->
            retryAfter = null
            q(params, callback)
        }
        retryBefore?.let { (params, callback) ->
            retryBefore = null
            r(params, callback)
        }
    }

    /**
     * Loads comments older than the key. For key "120" with cached ids 130 down to 80, the page is
     * ids 119 to 100 and the next key is "100".
     */
    override fun q(params: g_2.f_2<String>, callback: g_2.a<String, CommentMediaItem>) {
        loadingMoreState.m(Resource.loading())
        afterDisposable.d()
        afterDisposable = qApi.getComments(itemId, params.b, params.a)
            .g(
                { error ->
                    o.a.a.e(error, "Failed to load after comments for key: ${params.a}")
                    retryAfter = params to callback
                    loadingMoreState.m(Resource.error(error))
                },
                { response ->
                    o.a.a.a("Received upto (${params.a}) comments! Count: ${response.comments.size}")

                    // Drops comments already held (by equality) and ids removed locally, so
                    // reloads do not duplicate or revive them.
                    comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments }) // Add new unique items to the list

                    // Newest to oldest
                    val sortedComments = comments.sortedByDescending { it.id }

                    // The key must parse as an integer.
                    val rawComments = sortedComments.filter { it.id < params.a.toInt() }.take(20) // Get the previous 20

                    // Tagged comments are filtered after take(20), so a page can hold fewer than
                    // 20 items.
                    val result = CommentMediaItems.Mapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                    // With nothing older, the key falls back to the "since" link; if that is
                    // absent too, the key becomes the text "null".
                    callback.a(
                        result,
                        (rawComments.lastOrNull()?.id
                            ?: sinceKey(response.pagination)).toString()
                    )
                    // The counter follows the server total, not the number of items loaded.
                    counter.m(response.totalCount)
                    loadingMoreState.m(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun r(params: g_2.f_2<String>, callback: g_2.a<String, CommentMediaItem>) {
        beforeDisposable.d()
        beforeDisposable = qApi.getComments(itemId, params.b, since = params.a)
            .g(
                { error ->
                    o.a.a.e(error, "Failed to load before comments for key: ${params.a}")
                    retryBefore = params to callback
                    refreshingState.m(Resource.error(error))
                },
                { response ->
                    o.a.a.a("Received since (${params.a}) comments! Count: ${response.comments.size}")

                    // An empty reply does not call back; the request is kept for
                    // retryPreviousLoad, and the state still turns to success.
                    if (response.comments.isNotEmpty()) {

                        comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments })    // Add new unique items to the list

                        // Newest to oldest
                        val sortedComments = comments.sortedByDescending { it.id }

                        // Sorted newest first, so the page is the 20 newest ids above the key, and
                        // the key handed on is the lowest id among them.
                        val rawComments = sortedComments.filter { it.id > params.a.toInt() }.take(20) // Get the next 20

                        val result = CommentMediaItems.Mapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                        callback.a(
                            result,
                            (rawComments.lastOrNull()?.id ?: uptoKey(response.pagination)).toString()
                        )
                        counter.m(response.totalCount)
                    } else retryEmptyBefore = params to callback

                    refreshingState.m(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun s(params: g_2.e_2<String>, callback: g_2.c_2<String, CommentMediaItem>) {
        o.a.a.a("Loading ${params.a} initial comments")

        // Comments handed in by the factory are shown without a network call.
        if (comments.isEmpty()) {
            initialLoadingState.m(Resource.loading())
            initialDisposable.d()

            // An empty first page is turned into an error, so it takes the retry path.
            initialDisposable = qApi.getComments(itemId, params.a)
                .p { response -> if (response.comments.isEmpty()) throw NoSuchElementException("No Timeline Items") else response }
                .g(
                    { error ->
                        o.a.a.e(error, "Failed to load initial comments")

                        retryInitial = params to callback
                        initialLoadingState.m(Resource.error(error))
                    },
                    { response ->
                        o.a.a.a("Received initial comments! Count: ${response.comments.size}")

                        comments.addAll(response.comments.filter { it !in comments && it.id !in removedComments }) // Add new unique items to the list

                        // Newest to oldest
                        val sortedComments = comments.sortedByDescending { it.id }

                        val rawComments = sortedComments.take(20)
                        val result = CommentMediaItems.Mapper.toItems(rawComments).filter { !commentsStore.isTagged(it.comment?.id) }

                        // The first key is the newest id on the page, the second the oldest.
                        callback.b(
                            result,
                            (rawComments.firstOrNull()?.id
                                ?: uptoKey(response.pagination)).toString(),
                            (rawComments.lastOrNull()?.id
                                ?: sinceKey(response.pagination)).toString()
                        )
                        counter.m(response.totalCount)
                        initialLoadingState.m(Resource<Any>(Status.SUCCESS))
                    }
                )
        } else {
            // The whole cached list goes out at once, not only 20; first() and last() cannot fail
            // here because the list is not empty.
            val sortedComments = comments.sortedByDescending { it.id }
            callback.b(
                CommentMediaItems.Mapper.toItems(sortedComments).filter { !commentsStore.isTagged(it.comment?.id) },
                sortedComments.first().id.toString(),
                sortedComments.last().id.toString()
            )
        }
    }

    companion object
}
