package app.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

/**
 * A paged list with the load states of its first load, its refreshes and its further pages.
 * retryFailedAction retries the load that failed, retryAction retries all, refreshAction starts
 * over. counter holds a count the creator keeps (e.g. the comment count); empty by default.
 */
data class PagedResource<T>(
    val pagedList: LiveData<PagedList<T>>,
    val refreshState: LiveData<Resource<*>>,
    val loadMoreState: LiveData<Resource<*>>,
    val initialLoadingState: LiveData<Resource<*>>,
    val counter: LiveData<Int> = MutableLiveData(),
    val retryFailedAction: () -> Unit,
    val retryAction: () -> Unit,
    val refreshAction: () -> Unit
)
