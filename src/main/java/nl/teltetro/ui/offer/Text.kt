/*
 * Optional text fields of one offer variant, copied from server texts.
 */
package nl.teltetro.ui.offer

data class Text(
    val title: String?,
    val body: String?,
    val action: String?,
    val footer: String?,
    val button: String?
)
