/*
 * Defines a single shared exception instance for the case where there is not enough data to start
 * the app.
 */
package nl.teltetro.ui.splash

object MissingDataException : RuntimeException("Insufficient data available to start the app")
