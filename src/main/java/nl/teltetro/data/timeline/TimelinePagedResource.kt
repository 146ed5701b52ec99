package nl.teltetro.data.timeline

import androidx.lifecycle.LiveData
import app.di.Resource

/**
 * This bundles the paged list with its three load-state streams and tags. refresh, retry and
 * invalidate are supplied by the creator.
 */
data class TimelinePagedResource<T>(
    val pagedListLiveData: LiveData<c.q.i_2<T>>,
    val initialLoadingStateLiveData: LiveData<Resource<Any>>,
    val refreshStateLiveData: LiveData<Resource<Any>>,
    val loadMoreStateLiveData: LiveData<Resource<Any>>,
    val tags: LiveData<List<Tag>>,
    val refresh: () -> Unit,
    val retry: () -> Unit,
    val invalidate: () -> Unit
)
