/*
 * Gives a type an integer id, exposed through the id property.
 */
package nl.teltetro.data.websocket

interface Identifiable {
    val id: Int
}
