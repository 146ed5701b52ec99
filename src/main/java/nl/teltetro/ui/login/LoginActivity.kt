/*
 * Hosts a login web view in the layout's frame and turns its result into a session through
 * LoginViewModel. A successful web login passes its ID token to the view model. The view model's
 * login state then drives the screen: a loader during the exchange, finish on success, and an
 * error dialog whose retry reuses the same token. Web login errors are only logged and shown as a
 * toast.
 */
package nl.teltetro.ui.login

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.di.Status
import app.util.showGeneralErrorDialog
import kotlinx.android.synthetic.main.container_activity.*
import kotlinx.android.synthetic.main.q_toolbar.view.ivBack
import net.pellatix.pipoidcsdk.client.TokenExchangeResult
import nl.teltetro.app.R
import oidc.login.web.Web
import model.LoginParams
import app.theme.ThemeMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LoginActivity : AppCompatActivity(R.layout.container_activity) {

    private val viewModel by viewModel<LoginViewModel>()

    /**
     * Built on first access in addWebView, when the activity can serve as its context. It uses a
     * light appearance and no existing token.
     */
    private val webView: WebView by lazy {
        Web.createWebView(
            this,
            LoginParams.Interactive(
                appearance = ThemeMode.LIGHT,
                tokenInfo = null
            ),
            ::onLoginSuccess,
            ::onLoginError
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.title = getString(R.string.login)
        toolbar.ivBack.setOnClickListener {
            onBackPressed()
        }

        addWebView()
        // Updates arrive only while the activity is started. The view model outlives a
        // configuration change, so an exchange already running keeps reporting here.
        viewModel.getLoginState().observe(this, Observer {
            when (it.status) {
                Status.LOADING -> loader.visibility = View.VISIBLE
                Status.SUCCESS -> finish()
                Status.ERROR -> {
                    loader.visibility = View.GONE
                    showGeneralErrorDialog { viewModel.retryLogin() }
                }
            }
        })
    }

    private fun addWebView() {
        webViewFrame.addView(webView)
    }

    /**
     * Leaves loginState untouched, so neither the loader nor the retry dialog is involved.
     */
    private fun onLoginError(throwable: Throwable) {
        Timber.e("LOGIN ERROR: $throwable")
        Toast.makeText(this, R.string.subscription_error, Toast.LENGTH_LONG).show()
    }

    private fun onLoginSuccess(result: TokenExchangeResult.Success) {
        viewModel.exchangeIdToken(result.idToken)
    }
}
