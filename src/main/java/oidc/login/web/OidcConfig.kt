package oidc.login.web

/**
 * The login SDK's settings: the OIDC server's base URL and the app's client id. QApp sets them
 * once at start through [configure]; the login web view reads [current] when it is built.
 */
class OidcConfig private constructor() {

    var clientId: String = ""

    var baseUrl: String = ""

    companion object {

        val current = OidcConfig()

        fun configure(configure: (OidcConfig) -> Unit) {
            configure(current)
        }
    }
}
