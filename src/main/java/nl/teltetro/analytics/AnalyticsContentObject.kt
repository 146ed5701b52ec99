/*
 * Turns one content item's details into an Android Bundle under fixed string keys. Each optional
 * field that is null is left out rather than stored, so content_type is the only key always
 * present.
 */
package nl.teltetro.analytics

import android.os.Bundle

data class AnalyticsContentObject(
    private val itemId: Int? = null,
    private val itemName: String?,
    private val contentType: ContentType,
    private val itemPublicationDate: Long? = null,
    private val pollTitle: String? = null,
    private val pollOption: String? = null,
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            itemId?.let {
                putInt("item_id", it)
            }
            itemName?.let {
                putString("item_name", it)
            }
            // Stores the enum's lowercase value, such as article, not the constant name ARTICLE.
            putString("content_type", contentType.value)
            itemPublicationDate?.let {
                putLong("item_publication_date", it)
            }
            pollTitle?.let {
                putString("poll_title", it)
            }
            pollOption?.let {
                putString("poll_option", it)
            }
        }
    }

    companion object
}
