/*
 * Declares an empty marker interface with no members of its own.
 */
package nl.teltetro.stream

interface StreamMarker
