/*
 * Memberless marker type for values that link resolution can return.
 */
package nl.teltetro.data.universalLink

interface ResolvableLink
