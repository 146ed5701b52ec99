/*
 * Action event that reports whether the item is now liked.
 */
package nl.teltetro.ui.base

data class LikeClickEvent(val liked: Boolean) : ActionEvent()
