/*
 * Sends an authorization-code token request through a Retrofit service built on one OkHttp client,
 * and turns the HTTP reply into a TokenExchangeResult. The client follows redirects and uses the
 * cookie jar below, so cookies saved by one call can be sent on later calls through the same
 * instance. exchangeCodeForTokens maps a 2xx body to Success and any other status to
 * UnknownFailure carrying the raw error body.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.Moshi
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import webview.IdentityReporter

internal class OidcClient(baseUrl: String, private val analyticsService: IdentityReporter, private val clientId: String) {
    private val httpClient: OkHttpClient = OkHttpClient.Builder().followRedirects(true).cookieJar(SsoCookieJar()).build()
    private val errorResponseAdapter = Moshi.Builder().build().adapter(OidcErrorResponse::class.java)
    private val verifyErrorResponseAdapter = Moshi.Builder().build().adapter(VerifyErrorResponse::class.java)
    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create())
        .client(httpClient)
        .build()
        .create(OidcService::class.java)

    // Keeps cookies only for requests whose path contains "sso".
    private class SsoCookieJar : CookieJar {
        // Only the list from the most recent sso response is kept; each save replaces it, and null
        // means nothing has been saved yet.
        private var cookies: List<Cookie>? = null

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            url.encodedPath.let {
                if (it.contains("sso")) {
                    this.cookies = ArrayList(cookies)
                }
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return url.encodedPath.let {
                if (it.contains("sso") && cookies != null) {
                    this.cookies!!
                } else {
                    emptyList()
                }
            }
        }
    }

    fun exchangeCodeForTokens(code: String, codeVerifier: String, redirectUri: String): TokenExchangeResult {
        println("Exchange code for tokens: redrirect:$redirectUri, clientIt:$clientId")
        // execute() blocks the calling thread until the reply arrives; a network error throws
        // IOException instead of returning a Failure.
        val response = service.exchangeCodeForTokens(code, codeVerifier, clientId, redirectUri).execute()
        println("token response: $response")

        return if (response.isSuccessful) {
            // A 2xx reply with no body throws rather than returning a Failure.
            val tokens = response.body() ?: throw  Exception("Successful token call has no body")
            TokenExchangeResult.Success(tokens.idToken, tokens.accessToken, tokens.refreshToken)
        } else {
            println(response.message())
            val exception = response.errorBody()?.string()
            println("token call failed: $exception")
            TokenExchangeResult.Failure.UnknownFailure("Exception when calling token endpoint: $exception", null)
        }
    }
}
