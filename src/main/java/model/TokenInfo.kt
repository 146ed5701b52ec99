/*
 * Declares TokenInfo, a class with no members that LoginParams carries as an optional value.
 */
package model

class TokenInfo
