package oidc.login.web

import android.app.Activity
import android.webkit.WebView
import model.LoginParams
import net.pellatix.pipoidcsdk.client.OidcClient
import net.pellatix.pipoidcsdk.client.TokenExchangeResult
import webview.AnalyticsListener
import webview.AuthorizeUrlBuilder
import webview.IdentityReporter
import webview.OidcWebViewBuilder

/**
 * The login SDK's entry point: a WebView that runs the OIDC authorization code flow with PKCE
 * against the server set in [OidcConfig], and hands over the tokens.
 */
object Web {

    /**
     * Builds the login WebView for [params]. [onSuccess] gets the tokens once the code is
     * exchanged, [onError] any failure; both are called on the main thread. [analyticsListener]
     * receives the page's analytics events.
     */
    fun createWebView(
        activity: Activity,
        params: LoginParams,
        onSuccess: (TokenExchangeResult.Success) -> Unit,
        onError: (Throwable) -> Unit,
        analyticsListener: AnalyticsListener? = null
    ): WebView {
        val config = OidcConfig.current
        val pkce = Pkce.generate()
        val identityReporter = IdentityReporter(analyticsListener)
        val url = AuthorizeUrlBuilder(
            baseUrl = config.baseUrl,
            clientId = config.clientId,
            codeChallenge = pkce.codeChallenge,
            appearance = params.appearance,
            additionalQueryParameters = params.additionalQueryParameters
        ).buildUrl()
        return OidcWebViewBuilder(
            analyticsListener,
            identityReporter,
            OidcClient(config.baseUrl, identityReporter, config.clientId),
            config.baseUrl,
            config.clientId
        ).buildWebView(activity, onSuccess, onError, url, pkce.codeVerifier)
    }
}
