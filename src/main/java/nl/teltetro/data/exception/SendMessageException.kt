/*
 * Message comes from the response's first error content, else from the cause's message.
 */
package nl.teltetro.data.exception

import nl.teltetro.data.api.ErrorResponse

class SendMessageException : Exception() {
    override val cause: Throwable? = null
    override val message: String?
        get() = response?.errors?.content?.firstOrNull()
            ?: cause?.message
    private var response: ErrorResponse? = null
}
