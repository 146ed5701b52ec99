/*
 * Bundles what a timeline screen observes: the paged list, three loading states and the tags. It
 * also carries callbacks to refresh, retry and invalidate the data.
 */
package nl.teltetro.data.timeline

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.di.Resource

data class TimelinePagedResource<T>(
    val pagedList: LiveData<PagedList<T>>,
    val initialLoadingState: LiveData<Resource<*>>,
    val refreshState: LiveData<Resource<*>>,
    val loadMoreState: LiveData<Resource<*>>,
    val tags: LiveData<List<Tag>>,
    val refreshAction: () -> Unit,
    val retryAction: () -> Unit,
    val invalidateAction: () -> Unit
)
