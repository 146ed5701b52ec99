/*
 * Immutable UI model of one offer: its display state, callback, texts, image and colors, each
 * mostly optional.
 */
package nl.teltetro.ui.offer

data class OfferData(
    val id: Long?,
    val state: OfferState,
    val apiCallback: String,

    val successText: Text?,
    val defaultText: Text?,

    val actionLink: String?,
    val imageUrl: String?,
    val imageAspectRatio: Float?,

    val backgroundColor: Int?,
    val buttonColor: Int?,
    val textColor: Int?,
    val duration: Int?
)
