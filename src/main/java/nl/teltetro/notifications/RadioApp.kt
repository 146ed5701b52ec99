/*
 * Associates each radio app variant with its app id string.
 */
package nl.teltetro.notifications

enum class RadioApp(val appId: String) {
    JOE_FM("radio-app-3"),
    TELTETRO_BE("radio-app-3"),
    TELTETRO_NL("radio-app-3"),
    WILLY_BE("radio-app-3")
}
