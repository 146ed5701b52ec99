/*
 * Used by the audio and content bundles, which store each constant's lowercase value.
 */
package nl.teltetro.analytics

enum class ContentType(val value: String) {
    AUDIO("audio"),
    ARTICLE("article"),
    CONTEST("contest")
}
