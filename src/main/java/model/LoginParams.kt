/*
 * Sealed type for login parameters; its one shown case, Interactive, carries an optional theme,
 * token info and extra query parameters.
 */
package model

import app.theme.ThemeMode

sealed class LoginParams {
    abstract val appearance: ThemeMode?
    abstract val tokenInfo: TokenInfo?
    abstract val additionalQueryParameters: HashMap<String, String>?

    data class Interactive(override val appearance: ThemeMode?, override val tokenInfo: TokenInfo?, override val additionalQueryParameters: HashMap<String, String>? = null) : LoginParams()
}
