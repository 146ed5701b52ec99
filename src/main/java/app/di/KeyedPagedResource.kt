package app.di

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * A paged list with one network state. refresh reloads from the given key (null: from the start),
 * retry repeats the failed request.
 */
data class KeyedPagedResource<K, T>(
    val pagedListLiveData: LiveData<PagedList<T>>,
    val networkStateLiveData: LiveData<Resource<*>>,
    val refresh: (K?) -> Unit,
    val retry: () -> Unit
)
