/*
 * Two theme choices, light and dark.
 */
package app.theme

enum class ThemeMode {
    LIGHT, DARK
}
