/*
 * A single shared frame whose containsId answers false for every id.
 */
package nl.teltetro.data.websocket

object EmptyIdFilter : ResponseFrame()
