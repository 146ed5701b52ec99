package app.search

import androidx.lifecycle.Observer

/**
 * Helper for kotlin's ability to use Lambdas when observing LiveData
 */
internal class SearchFunctionObserver<T : Any?>(private val function: (T?) -> Unit
) : Observer<T?> {
    /**
     * The value is passed through unchanged, null included, so the lambda must handle null.
     */
    override fun onChanged(t: T?) = function(t)
}
