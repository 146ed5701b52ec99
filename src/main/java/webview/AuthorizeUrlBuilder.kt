/*
 * Builds the OIDC authorize URL for the login WebView with OkHttp's HttpUrl builder, adding PKCE,
 * theme, caller-supplied and token parameters. The constructor fixes the client, challenge and
 * token settings. The two setters change appearance and the extra parameters in place and return
 * the same instance for chaining, so they must run before buildUrl to take effect.
 */
package webview

import android.util.Base64
import oidc.RedirectUri
import model.TokenType
import app.theme.ThemeMode
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.URL

/**
 * Appearance and the extra parameters are var properties of the primary constructor, so the
 * setters also change this data class's equals and hashCode.
 */
data class AuthorizeUrlBuilder(
    private val baseUrl: String,
    private val clientId: String,
    private val token: String? = null,
    private val tokenType: TokenType? = null,
    private val interactive: Boolean = true,
    private val codeChallenge: String,
    private var appearance: ThemeMode? = null,
    private var additionalQueryParameters: HashMap<String, String>? = null,
) {

    fun setAdditionalQueryParameters(queryParameters: HashMap<String, String>): AuthorizeUrlBuilder {
        this.additionalQueryParameters = queryParameters
        return this
    }

    fun setAppearance(appearance: ThemeMode): AuthorizeUrlBuilder {
        this.appearance = appearance
        return this
    }

    /**
     * toHttpUrl throws for a baseUrl that is not a valid http(s) URL. state is clientId in URL-safe Base64 without line breaks, e.g. "abc" becomes "YWJj".
     */
    fun buildUrl(): URL {
        val urlBuilder =
            baseUrl.toHttpUrl()
                .newBuilder()
                .addPathSegment("authorize")
                .addQueryParameter("client_id", clientId)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("scope", "openid email profile address phone")
                .addQueryParameter("nonce", "1550073732654")
                .addQueryParameter("sdkVersion", "2.0.1")
                .addQueryParameter("code_challenge", codeChallenge)
                .addQueryParameter("code_challenge_method", "S256")
                .addQueryParameter("state", Base64.encodeToString(clientId.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))

        // Sent as the theme value's name.
        appearance?.let { urlBuilder.addQueryParameter("appearance", it.name) }

        // addQueryParameter appends rather than replaces, so an extra key that matches a fixed
        // one, such as scope, appears twice in the URL.
        additionalQueryParameters?.let {
            for ((key, value) in it) {
                urlBuilder.addQueryParameter(key, value)
            }
        }

        // redirect_uri is derived from baseUrl through RedirectUri, the same value
        // OidcWebViewBuilder passes to the token exchange, so the two match.
        urlBuilder.addQueryParameter("redirect_uri", RedirectUri(baseUrl).toString())
        if (tokenType == TokenType.PIP_LOGIN)
            urlBuilder.addQueryParameter("pip_login_token", token)
        // A non-interactive login sends prompt=none, which asks the server not to show any login
        // UI.
        if (!interactive)
            urlBuilder.addQueryParameter("prompt", "none")
        return urlBuilder.build().toUrl()
    }
}
