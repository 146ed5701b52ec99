/*
 * Wraps a Kotlin lambda as a Runnable that calls it on run.
 */
package nl.teltetro.ui.base

internal class InvokeRunnable(private val function: () -> Unit) : java.lang.Runnable {
    override fun run() {
        function()
    }
}
