/*
 * A frame holding a replaceable id list that containsId checks for membership.
 */
package nl.teltetro.data.websocket

open class IdListFilter(var ids: List<Int> = listOf()) : ResponseFrame()
