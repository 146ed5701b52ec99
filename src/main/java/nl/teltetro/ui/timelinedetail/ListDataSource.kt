/*
 * Paging source backed by a fixed in-memory list, for content that is already fully loaded.
 */
package nl.teltetro.ui.timelinedetail

import androidx.paging.PageKeyedDataSource

// Serves the given list as a single page
class ListDataSource<T: Any>(private val items: List<T>) : PageKeyedDataSource<String, T>() {
    override fun loadBefore(
            params: LoadParams<String>,
            callback: LoadCallback<String, T>
    ) {
        // Returns an empty result with a null key, so paging never asks for another page in either
        // direction.
        callback.onResult(listOf(), null)
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, T>) {
        callback.onResult(listOf(), null)
    }

    override fun loadInitial(
            params: LoadInitialParams<String>,
            callback: LoadInitialCallback<String, T>
    ) {
        callback.onResult(items, null, null)
    }
}
