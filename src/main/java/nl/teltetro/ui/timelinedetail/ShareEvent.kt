/*
 * Carries the subject and URL needed to share an article.
 */
package nl.teltetro.ui.timelinedetail

data class ShareEvent(
    val subject: String,
    val url: String
)
