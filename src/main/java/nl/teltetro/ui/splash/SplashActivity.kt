/*
 * Splash screen that shows loading, error or content for a view model and then hands off to
 * MainActivity. The `state` LiveData switches the loader and error layout on and off. The
 * `navigationTargets` LiveData delivers one-off targets: most of them launch MainActivity with a
 * matching Destination and finish this activity. Onboarding and the privacy wall stay on this
 * screen instead. The error layout's retry reloads the view model, and every resume resets
 * consent.
 */
package nl.teltetro.ui.splash

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.di.Status
import app.util.isNetworkConnected
import app.util.removeFromParent
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.main.Destination
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.onboarding.OnboardingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SplashActivity : AppCompatActivity() {
    /**
     * The view model receives this activity's launch intent as its construction parameter.
     */
    private val viewModel by viewModel<SplashViewModel> { parametersOf(intent) }

    private fun hideLoaderAndError() {
        findViewById<QLoader>(R.id.loader).visibility = View.GONE
        findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.GONE
    }

    private fun showOnboarding() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, OnboardingFragment.newInstance())
            .runOnCommit { changeBackgroundColor(R.color.qOnboardingBackColor) }
            .commit()
    }

    /**
     * Copies the view model's player target into MainActivity's own Destination.Player type before
     * launching.
     */
    private fun navigateToMainWithCredentials(playerTarget: SplashViewModel.Destination.Player) {
        val onDemandInfo = Destination.Player(
            playerTarget.channelId,
            playerTarget.autoPlayVideo
        )
        startActivity(MainActivity.createIntent(this, onDemandInfo))
        finish()
    }

    private fun navigateToHome() {
        startActivity(MainActivity.createIntent(this, Destination.Empty))
        finish()
    }

    private fun navigateToMainWithData(tabTarget: SplashViewModel.Destination.Tab) {
        startActivity(MainActivity.createIntent(this, Destination.Tab(tabTarget.tabBarItem)))
        finish()
    }

    /**
     * A null timeline item falls back to MainActivity's default intent rather than a Timeline
     * destination.
     */
    private fun navigateToMainWithOptionalData(timelineTarget: SplashViewModel.Destination.Timeline) {
        startActivity(
            if (timelineTarget.timelineItem != null) MainActivity.createIntent(
                this,
                Destination.Timeline(timelineTarget.timelineItem)
            ) else MainActivity.createDefaultIntent(this)
        )
        finish()
    }

    private fun navigateToMainWithUri(webViewTarget: SplashViewModel.Destination.WebView) {
        startActivity(MainActivity.createIntent(this, Destination.Web(webViewTarget.uri.toString())))
        finish()
    }

    /**
     * MissingDataException is a singleton object, so it is matched by identity. That case shows
     * the default error even when offline. Any other error shows the no-internet variant when
     * there is no connection, and the default error otherwise.
     */
    private fun showError(error: Throwable?) {
        findViewById<QLoader>(R.id.loader).visibility = View.GONE
        when {
            error === MissingDataException -> findViewById<QErrorLayout>(R.id.errorLayout).showDefaultError()
            !isNetworkConnected() -> findViewById<QErrorLayout>(R.id.errorLayout).showNoInternetError()
            else -> findViewById<QErrorLayout>(R.id.errorLayout).showDefaultError()
        }
        findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.VISIBLE
    }

    private fun showLoading() {
        findViewById<QLoader>(R.id.loader).visibility = View.VISIBLE
        findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.GONE
        // Resets the window background to the splash colour, so a later changeBackgroundColor
        // cross-fade starts from it.
        val colorDrawable = ColorDrawable(ContextCompat.getColor(this, R.color.qSplashBackground))
        window.setBackgroundDrawable(colorDrawable)
    }

    /**
     * Moves a view supplied by the view model into the content container at full size. It fades
     * the view in while the window background shifts to white.
     */
    private fun showContent(view: View) {
        hideLoaderAndError()
        // A View can have only one parent, and addView throws if it still has one, so the view is
        // detached first.
        view.removeFromParent()
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.bringToFront()
        view.requestLayout()

        findViewById<FrameLayout>(R.id.contentContainer).removeAllViews()
        findViewById<FrameLayout>(R.id.contentContainer).addView(view)
        // Alpha is set to zero after adding, so animate() fades the view from fully transparent to
        // opaque.
        view.alpha = 0f
        view.animate().alpha(1f)
        changeBackgroundColor(R.color.qWhite)
    }

    /**
     * Cross-fades from whatever the window background currently is to the given colour over 300
     * ms. For example, after showLoading it fades from the splash colour to the onboarding colour.
     */
    private fun changeBackgroundColor(@ColorRes backgroundColor: Int) {
        val currentDrawable = window.decorView.background
        val newBackground = ColorDrawable(ContextCompat.getColor(this, backgroundColor))
        val transitionDrawable = TransitionDrawable(arrayOf(currentDrawable, newBackground))
        window.setBackgroundDrawable(transitionDrawable)
        transitionDrawable.startTransition(300)
    }

    override fun finish() {
        // Applies the fade animation on every finish, including each one after a navigation to
        // MainActivity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Retry asks the view model to reload, which should drive `state` back through loading.
        findViewById<QErrorLayout>(R.id.errorLayout).onRetry = { viewModel.reload() }

        with(viewModel) {
            state.observe(
                this@SplashActivity,
                Observer { resource ->
                    when (resource?.status) {
                        Status.LOADING -> showLoading()
                        Status.ERROR -> showError(resource.error)
                        else -> hideLoaderAndError()
                    }
                }
            )

            // A null event or a null target from getContentIfNotHandled matches the null branch
            // and does nothing.
            navigationTargets.observe(this@SplashActivity, Observer { event ->
                when (val target = event?.getContentIfNotHandled()) {
                    is SplashViewModel.Destination.Timeline -> navigateToMainWithOptionalData(target)
                    is SplashViewModel.Destination.Player -> navigateToMainWithCredentials(target)
                    is SplashViewModel.Destination.WebView -> navigateToMainWithUri(target)
                    is SplashViewModel.Destination.NotificationSettingsTarget -> navigateToHome()
                    is SplashViewModel.Destination.PrivacyWall -> showContent(target.view)
                    is SplashViewModel.Destination.OnboardingTarget -> showOnboarding()
                    is SplashViewModel.Destination.RemoteResolvable -> openRemoteTarget(target)
                    is SplashViewModel.Destination.Tab -> navigateToMainWithData(target)
                    null -> Unit
                }
            })

            showConsent(this@SplashActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including when the user returns to this screen from elsewhere.
        viewModel.resetConsent()
    }
}
