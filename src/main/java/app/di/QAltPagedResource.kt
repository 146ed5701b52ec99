package app.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

/**
 * counter's default is evaluated per construction, so each resource gets its own MutableLiveData instance.
 */
data class QAltPagedResource<T>(
    val pagedListLiveData: LiveData<PagedList<T>>,
    val initialLoadingStateLiveData: LiveData<NetworkState>,
    val refreshStateLiveData: LiveData<NetworkState>,
    val loadMoreStateLiveData: LiveData<NetworkState>,
    val counter: LiveData<Int> = MutableLiveData(),
    val refresh: () -> Unit,
    val retry: () -> Unit,
    val invalidate: () -> Unit
)
