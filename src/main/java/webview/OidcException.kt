/*
 * Exception type carrying only a message, used for login failures such as a failed token exchange.
 */
package webview

class OidcException(message: String) : Exception(message)
