/*
 * Wraps a function as a LiveData Observer, forwarding each changed value unchanged.
 */
package nl.teltetro.ui.message

import androidx.lifecycle.Observer

internal class FunctionObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        callback(t)
    }
}
