/*
 * Adapts a plain function into an Observer that forwards each value.
 */
package nl.teltetro.ui.comments

import androidx.lifecycle.Observer

internal class FunctionObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}
