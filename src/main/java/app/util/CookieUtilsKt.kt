/*
 * Stores an authId cookie for the given URL in the shared WebView cookie store.
 */
package app.util

import android.webkit.CookieManager

fun setAuthCookie(url: String, authId: String) {
    CookieManager.getInstance().setCookie(
        url,
        "authId=$authId"
    )
}
