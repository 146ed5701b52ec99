/*
 * IOException carrying an API error message, compared by that message.
 */
package nl.teltetro.data.exception

import java.io.IOException

data class ApiErrorException(override val message: String?) : IOException(message)
