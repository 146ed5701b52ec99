/*
 * Maps each notification category to the string value that identifies it.
 */
package nl.teltetro.notifications

enum class NotificationType(val value: String) {
    MESSAGES("messages"),
    COMMENTS("comments"),
    CALL_TO_ACTION("call_to_action")
}
