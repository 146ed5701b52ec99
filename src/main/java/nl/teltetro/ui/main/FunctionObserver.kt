/*
 * Adapts a plain lambda into a LiveData Observer for each value.
 */
package nl.teltetro.ui.main

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function(value)
    }

}
