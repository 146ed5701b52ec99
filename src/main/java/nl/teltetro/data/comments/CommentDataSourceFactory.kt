/*
 * Builds comment data sources for one item and carries state across invalidation. Every create()
 * passes the current cachedComments list and seenIds set into a new source and remembers that
 * source. Inserting or removing a comment copies the current source's list, edits the copy,
 * adjusts the counter by one and invalidates the source. The next source built by create() then
 * starts from the edited list without a request, and removed ids stay in seenIds so its loads keep
 * skipping them.
 */
package nl.teltetro.data.comments

import androidx.lifecycle.MutableLiveData
import app.di.Resource
import androidx.paging.DataSource
import nl.teltetro.data.api.ApiService
import android.os.Handler
import android.os.Looper

/**
 * Creates a new comments data source and keeps track of it.
 * Inserting or removing a comment invalidates the current data source, while the comments loaded so far are handed to the next one.
 */
class CommentDataSourceFactory(
    private val api: ApiService,
    private val commentsStore: TaggedCommentsStore,
    private val itemId: Int,
    private val initialLoadingState: MutableLiveData<Resource<*>>,
    private val loadingMoreState: MutableLiveData<Resource<*>>,
    private val refreshingState: MutableLiveData<Resource<*>>,
    private val counter: MutableLiveData<Int>
) : DataSource.Factory<String, CommentMediaItem>() {

    private var dataSource: CommentDataSource? = null
    private var cachedComments: MutableList<CommentItemResponse> = mutableListOf()
    /**
     * Ids removed through removeComment. The set is never cleared, so every later source filters
     * them out.
     */
    private var seenIds: MutableSet<Long> = mutableSetOf()

    override fun create(): DataSource<String, CommentMediaItem> {
        dataSource = CommentDataSource(
            api,
            commentsStore,
            itemId,
            cachedComments,
            seenIds,
            initialLoadingState,
            loadingMoreState,
            refreshingState,
            counter
        )

        return dataSource!!
    }

    /**
     * Does nothing before the first create(). The comment is placed first, but the next source
     * re-sorts by id anyway.
     */
    fun insertComment(comment: CommentItemResponse) {
        dataSource?.let {
            cachedComments = it.commentList.toMutableList()
            cachedComments.add(0, comment)
            changeCounter(1)
            it.invalidate()
        }
    }

    fun removeComment(commentId: Long) {
        dataSource?.let {
            cachedComments = it.commentList.toMutableList()
            // Removes only the first comment with that id, if any. The id is still recorded and
            // the counter still drops by one even when no comment matched.
            cachedComments.find { it.id == commentId }?.let(cachedComments::remove)
            seenIds.add(commentId)

            changeCounter(-1)
            it.invalidate()
        }
    }

    private fun changeCounter(delta: Int) {
        // Posts to the main looper because LiveData.setValue must run on the main thread. If the
        // counter holds no value yet, it stays null.
        Handler(Looper.getMainLooper()).post { counter.value = counter.value?.plus(delta) }
    }
}
