/*
 * Adapts a Kotlin function to a Callable that runs the function on every call.
 */
package app.util

import java.util.concurrent.Callable

internal class FunctionCallable<T>(private val function: () -> T) : Callable<T> {
    override fun call(): T {
        return function()
    }
}
