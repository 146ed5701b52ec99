/*
 * Declares an empty interface with no members or behaviour of its own.
 */
package nl.teltetro.data.api

interface ApiMarker
