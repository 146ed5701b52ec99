/*
 * Single shared exception for operations that need a signed-in user.
 */
package nl.teltetro.data.exception

object NotSignedInException : RuntimeException("User is not signed in")
