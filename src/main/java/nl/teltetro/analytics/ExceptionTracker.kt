/*
 * Declares a single operation that hands a QExceptionsTracker.Exception to a tracker.
 */
package nl.teltetro.analytics

interface ExceptionTracker {

    fun trackException(exception: QExceptionsTracker.Exception)

}
