package oidc

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Where the login server sends the browser back with the authorization code: the /continue page
 * on the host of [baseUrl] (any path or query of baseUrl is dropped). The login web view catches
 * this URL, and the token request must name the same one.
 */
class RedirectUri(private val baseUrl: String) {
    override fun toString(): String =
        baseUrl.toHttpUrl().newBuilder()
            .encodedPath("/continue")
            .query(null)
            .fragment(null)
            .build()
            .toString()
}
