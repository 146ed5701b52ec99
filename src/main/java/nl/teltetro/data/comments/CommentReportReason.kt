/*
 * Lists the reasons a comment can be reported; toString returns each reason's lowercase wire
 * string.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class CommentReportReason(private val value: String) {
    INAPPROPRIATE("inappropriate"),

    SPAM("spam"),

    ANNOYING("annoying");

    override fun toString(): String {
        return value
    }
}
