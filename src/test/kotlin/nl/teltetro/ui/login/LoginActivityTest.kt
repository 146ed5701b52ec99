package nl.teltetro.ui.login

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import nl.teltetro.app.R
import nl.teltetro.data.user.UserStore
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.myq.MyQFragmentTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import oidc.login.web.OidcConfig
import java.net.ServerSocket

/** A signed-out user opens My Q, logs in through the app's OIDC web login and sees the profile. */
class LoginActivityTest : AppTest() {

    companion object {
        /** The login page's WebView that LoginActivity shows. */
        fun loginWebView(login: Activity) = login.findViewById<FrameLayout>(R.id.webViewFrame).getChildAt(0) as WebView

        /** What the browser does after the login page: it is sent to [url], which the app's WebViewClient sees first. */
        fun navigate(webView: WebView, url: String): Boolean {
            val request = object : WebResourceRequest {
                override fun getUrl(): Uri = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = true
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders(): Map<String, String> = emptyMap()
            }
            return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
        }

        /** From the main screen to My Q signed out, then "Log in": returns the login screen. */
        fun openLogin(main: Activity): Activity {
            MyQFragmentTest.openMyQ(main)
            assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Log in") })
            assertTrue(AppLauncher.tap(main, "Log in"))
            return AppLauncher.follow(main, 5_000) { it is LoginActivity }
        }
    }

    @Test
    fun userLogsInFromMyQAndSeesTheProfile() {
        val main = AppLauncher.reachMain()
        val login = openLogin(main)
        assertEquals(LoginActivity::class.java, login.javaClass)

        val webView = loginWebView(login)
        val authorize = shadowOf(webView).lastLoadedUrl
        assertTrue(authorize, authorize.startsWith(AppLauncher.server.loginUrl + "/authorize?"))
        val redirect = AppLauncher.server.redirectFor(authorize)!!
        assertTrue("the app keeps /continue to itself", navigate(webView, redirect))

        assertTrue(AppLauncher.waitFor(8_000) { login.isFinishing })
        val user = GlobalContext.get().get<UserStore>().userInfo!!
        assertEquals("uid-0001", user.uid)
        assertTrue(AppLauncher.server.state.sessions.containsKey(user.token))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Eva de Vries") })
        assertTrue(!AppLauncher.shows(main, "Log in"))
    }

    @Test
    fun aRefusedCodeOrAnUnreachableLoginServerShowsTheLoginError() {
        val main = AppLauncher.reachMain()
        val login = openLogin(main)
        val webView = loginWebView(login)
        val continueUrl = AppLauncher.server.redirectFor(shadowOf(webView).lastLoadedUrl)!!
        // A code the login server does not know is refused at the token endpoint.
        navigate(webView, continueUrl.replace(Regex("code=[^&]+"), "code=unknown"))
        assertTrue(AppLauncher.waitFor { ShadowToast.shownToastCount() == 1 })
        assertEquals("Logging in failed, please try again.", ShadowToast.getTextOfLatestToast())
        login.finish()

        // A login server that cannot be reached: the code exchange fails on the network.
        val closedPort = ServerSocket(0).use { it.localPort }
        OidcConfig.current.baseUrl = "http://localhost:$closedPort"
        assertTrue(AppLauncher.tap(main, "Log in"))
        val second = AppLauncher.follow(main, 5_000) { it is LoginActivity }
        val secondView = loginWebView(second)
        navigate(secondView, AppLauncher.server.redirectFor(shadowOf(secondView).lastLoadedUrl)!!)
        assertTrue(AppLauncher.waitFor { ShadowToast.shownToastCount() == 2 })
        assertEquals("Logging in failed, please try again.", ShadowToast.getTextOfLatestToast())
        assertTrue(!second.isFinishing)
        assertEquals(null, GlobalContext.get().get<UserStore>().userInfo)
    }
}
