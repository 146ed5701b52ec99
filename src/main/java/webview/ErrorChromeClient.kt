/*
 * Handles pages that ask the WebView for a new window by opening the tapped link in an external
 * app instead, and reports any failure through loginErrorCallback.
 */
package webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView

class ErrorChromeClient(private val loginErrorCallback: (Throwable) -> Unit) : WebChromeClient() {
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {

        try {
            // The link target comes from the WebView's last hit test, not from resultMsg. With no
            // view or context, nothing is started and no error is reported.
            val href = view?.hitTestResult?.extra
            val context: Context? = view?.context
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
            context?.startActivity(browserIntent)
        } catch (e: Exception) {
            Log.e("PIPOIDC_MODULE", "error in opening external url out of the loginWebview: $e")
            loginErrorCallback(IllegalStateException("error in opening external url out of the loginWebview: $e"))
        }
        // Returning false tells the WebView that no new window was created, so the popup request
        // ends here.
        return false
    }
}
