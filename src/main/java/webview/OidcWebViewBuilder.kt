package webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.pellatix.pipoidcsdk.client.OidcClient
import net.pellatix.pipoidcsdk.client.TokenExchangeResult
import oidc.ConnectivityUtils
import nl.teltetro.app.R
import oidc.RedirectUri
import java.net.URL

internal class OidcWebViewBuilder(
    private val listener: AnalyticsListener?,
    private val identityReporter: IdentityReporter?,
    private val oidcRestClient: OidcClient,
    private val baseUrl: String,
    private val clientId: String,
) {

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun buildWebView(
        activity: Activity,
        loginSuccessCallback: (TokenExchangeResult.Success) -> Unit,
        loginErrorCallback: (Throwable) -> Unit,
        url: URL,
        codeVerifier: String,
        ): WebView {
        // If creating the WebView on the Activity throws, it falls back to the application
        // context; the Activity is still used for intents and runOnUiThread.
        val loginWebView = try {
            WebView(activity)
        } catch (e: Exception) {
            Log.e("PIPOIDC_MODULE", "Error creating login webview, fallback to app context webview", e)
            WebView(activity.applicationContext)
        }
        loginWebView.settings.javaScriptEnabled = true
        // Multiple-window support makes the WebView call ErrorChromeClient.onCreateWindow for
        // links that open a new window, which sends them to an external app.
        loginWebView.settings.setSupportMultipleWindows(true)
        loginWebView.settings.userAgentString
        loginWebView.webViewClient =
            createWebViewClient(activity, codeVerifier, loginSuccessCallback, loginErrorCallback)
        loginWebView.webChromeClient = createChromeClient(loginErrorCallback)
        // Exposes AnalyticsBridge to page scripts under the global name MobileAnalytics, so the
        // page calls MobileAnalytics.sendAnalytics with a JSON string.
        loginWebView.addJavascriptInterface(AnalyticsBridge(activity,listener), "MobileAnalytics")
        // Loading starts only after both clients and the bridge are attached, so the first
        // navigation is already intercepted.
        loginWebView.loadUrl(url.toString())
        return loginWebView
    }

    private fun createChromeClient(loginErrorCallback: (Throwable) -> Unit) = ErrorChromeClient(loginErrorCallback)

    private fun createWebViewClient(
        activity: Activity,
        codeVerifier: String,
        loginSuccessCallback: (TokenExchangeResult.Success) -> Unit,
        loginErrorCallback: (Throwable) -> Unit,
    ): WebViewClient {
        return object : WebViewClient() {
            /**
             * Newer platforms call this request-based overload and older ones the String overload
             * below. Both go through handleNavigation, where true means the WebView does not load
             * the URL.
             */
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A request without a URL is left to the WebView.
                request?.url?.let {
                    return handleNavigation(activity, loginSuccessCallback, loginErrorCallback, it, clientId, codeVerifier)
                }
                return false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val context = view?.context
                // Only a lost connection is reported; other load errors leave the page as the
                // WebView shows it.
                if (!ConnectivityUtils.isConnected(context)) {
                    loginErrorCallback(OidcException("No internet connection"))
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                return handleNavigation(activity, loginSuccessCallback, loginErrorCallback, uri, clientId, codeVerifier)
            }
        }
    }

    /**
     * Returns true when the navigation was consumed. That is either the /continue redirect, whose
     * result arrives later through the callbacks, or a mail link that opened an app.
     */
    private fun handleNavigation(
        activity: Activity,
        loginSuccessCallback: (TokenExchangeResult.Success) -> Unit,
        loginErrorCallback: (Throwable) -> Unit,
        uri: Uri,
        clientId: String,
        codeVerifier: String
    ): Boolean {
        // The query is cleared before logging, so the authorization code and state stay out of the
        // log; a redirect to /continue?code=abc is logged as /continue.
        Log.d("PIPOIDC_MODULE", "Intercepted url: ${uri.buildUpon().clearQuery().build()}")
        // The login flow ends on /continue with an authorization code to exchange for tokens
        if (uri.host == Uri.parse(baseUrl).host && uri.path == "/continue" && uri.getQueryParameter("code") != null) {
            val code = uri.getQueryParameter("code")
            // The exchange is a network call, so it runs on the Default dispatcher off the main
            // thread, and handleNavigation returns before it finishes.
            GlobalScope.launch(Dispatchers.Default) {
                // A network or parsing failure ends the login with an error instead of crashing
                // the coroutine.
                val tokenExchangeResult = try {
                    // code is non-null here because the condition above checked it, so let yields
                    // the exchange result; the null branch below covers a null from let.
                    code?.let {
                        oidcRestClient.exchangeCodeForTokens(
                            it,
                            codeVerifier,
                            RedirectUri(baseUrl).toString()
                        )
                    }
                } catch (e: Exception) {
                    // An exception from the exchange is posted to the UI thread and ends the
                    // coroutine, so no cookie is read and no login type is reported.
                    activity.runOnUiThread { loginErrorCallback(e) }
                    return@launch
                }

                // Cookies for the /continue URL are read after the exchange; the true or false
                // result of reportLoginType is not used.
                val rawCookie = CookieManager.getInstance().getCookie(uri.toString())

                identityReporter?.reportLoginType(
                    rawCookie, clientId
                )

                // The callbacks run on the main thread: a successful exchange reaches
                // loginSuccessCallback, a failed one loginErrorCallback.
                activity.runOnUiThread {
                    when (tokenExchangeResult) {
                        is TokenExchangeResult.Success -> loginSuccessCallback(tokenExchangeResult)
                        is TokenExchangeResult.Failure -> loginErrorCallback(OidcException(tokenExchangeResult.message))
                        null -> loginErrorCallback(OidcException("No authorization code"))
                    }
                }
            }
            // Consuming the redirect keeps the WebView from loading /continue itself.
            return true
        } else {

            if (uri == Uri.parse(
                    "mail://inbox"
                )
            ) {
                return openMailApp(
                    activity
                )
            } else {

                return false
            }
        }
    }

    /**
     * Fallback when no app claims the email category. It lists activities that handle mailto:,
     * keeps those whose package has a launch intent, and shows a chooser that opens each app's
     * launcher screen rather than a compose screen. It returns true only if the chooser was
     * started.
     */
    private fun openMailChooser(
        activity: Activity
    ): Boolean {
        try {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"))
            val packageManager = activity.packageManager
            val infoList = packageManager.queryIntentActivities(
                intent,
                0
            ).filter { packageManager.getLaunchIntentForPackage(it.activityInfo.packageName) != null }


            val count = infoList.size


            // With no matching app, or if any step throws, false is returned and handleNavigation
            // leaves the mail link to the WebView.
            if (count > 0) {
                val targetedShareIntents: MutableList<Intent?> =
                    ArrayList()
                // The first app becomes the chooser's main target.
                val chooserIntent = Intent
                    .createChooser(
                        packageManager.getLaunchIntentForPackage(infoList[0].activityInfo.packageName),
                        activity.getString(R.string.mail_chooser_title)
                    )
                var info: ResolveInfo
                // The loop starts at 1 because index 0 is already the target; three apps give one
                // target and two extra entries.
                for (i in 1 until count) {
                    info = infoList[i]
                    val pname = infoList.get(i).activityInfo.packageName
                    val componentName =
                        packageManager.getLaunchIntentForPackage(pname)
                    // Each extra entry carries the app's label and icon so the chooser can show
                    // it.
                    val labeledIntent = LabeledIntent(
                        componentName,
                        pname,
                        info.loadLabel(packageManager),
                        info.icon
                    )
                    targetedShareIntents.add(labeledIntent)
                }
                val labeledIntents = targetedShareIntents.map {
                    it as LabeledIntent
                }.toTypedArray()
                // EXTRA_INITIAL_INTENTS lists these entries in the chooser alongside the target.
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    labeledIntents
                )
                activity.startActivity(chooserIntent)
                return true
            }
        } catch (e: java.lang.Exception) {
            Log.e("PIPOIDC_MODULE", "Error opening mail chooser", e)
        }
        return false
    }

    /**
     * Tries the system email app first, in a new task kept out of recents; only
     * ActivityNotFoundException falls back to openMailChooser.
     */
    private fun openMailApp(
        activity: Activity
    ): Boolean {
        var opened = false
        try {
            val intent =
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_APP_EMAIL)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            activity.startActivity(intent)
            opened = true
        } catch (anfe: ActivityNotFoundException) {
            opened = openMailChooser(
                activity
            )
        }
        return opened
    }
}
