/*
 * Filters a LiveData through a MediatorLiveData, using a caller-supplied predicate to decide which
 * values to pass on.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T: Any?> LiveData<T>.distinctUntilChanged(
    block: (T?, T?) -> Boolean
): LiveData<T?> {
    val result: MediatorLiveData<T?> = MediatorLiveData<T?>()
    var first = true

    result.addSource(this) { next ->
        val current: T? = result.value
        // The first value always passes. After that, a value passes when current is null and next
        // is not, or when block(current, next) returns true. A null arriving after a null is
        // dropped.
        val shouldPost: Boolean = first || ((current == null && next != null) || (current != null && block(current, next)))

        if (shouldPost) {
            first = false
            result.value = next
        }
    }

    return result
}
