/*
 * Base of the sealed frame types; containsId searches the ids of JsonFrame or IdListFilter and
 * otherwise answers false.
 */
package nl.teltetro.data.websocket

sealed class ResponseFrame {
    fun containsId(id: Int): Boolean {
        return when (this) {
            is JsonFrame -> id in ids
            is IdListFilter -> id in ids
            else -> false
        }
    }
}
