/*
 * Shows an error title, message and retry button inflated from error_layout, styled from XML
 * attributes at construction and changed later through setters that look up the child views by id.
 * A retry tap briefly dims the button and then calls onRetry, unless retryRequiresInternet is set
 * and the device is offline. Each time the view itself becomes visible, its message text is logged
 * through an AnalyticsTracker that Koin resolves on first use. setException chooses between the
 * no-internet and default texts.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.isNetworkConnected
import java.util.Locale
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.data.exception.NoNetworkException
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

class QErrorLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    KoinComponent {

  /**
   * Resolved from this component's own Koin scope if it has one, else from the root scope, only
   * when analyticsTracker is first read.
   */
  @OptIn(KoinInternalApi::class)
  private val analyticsTrackerLazy: Lazy<AnalyticsTracker> = lazy(KoinPlatformTools.defaultLazyMode()) {
    val component: KoinComponent = this
    (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
        .get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
  }

  /**
   * Starts from the visibility at construction, so onVisibilityChanged logs only real transitions
   * into VISIBLE.
   */
  private var lastVisibility = visibility

  var onRetry: (() -> Unit)? = null
  var retryRequiresInternet = false

  init {
    LayoutInflater.from(context).inflate(R.layout.error_layout, this, true)

    val typedArray =
        context.theme.obtainStyledAttributes(attrs, R.styleable.QErrorLayout, defStyleAttr, 0)

    // DARK is also the fallback value, and in that case setTheme is skipped, so the colors from
    // error_layout stay as they are.
    val theme = typedArray.getInt(2, Theme.DARK.value)
    if (theme != Theme.DARK.value) setTheme(theme)

    // Explicit colors and texts are applied after the theme, so they override it; -1 stands for an
    // attribute that was not set.
    val titleColor = typedArray.getColor(6, -1)
    if (titleColor != -1) setTitleColor(titleColor)

    val errorTextColor = typedArray.getColor(1, -1)
    if (errorTextColor != -1) setErrorTextColor(errorTextColor)

    val retryButtonTextColor = typedArray.getColor(5, -1)
    if (retryButtonTextColor != -1) setRetryTextColor(retryButtonTextColor)

    val title = typedArray.getString(7)
    if (!title.isNullOrBlank()) setTitle(title)

    val errorText = typedArray.getString(0)
    if (!errorText.isNullOrBlank()) setErrorText(errorText)

    val retryText = typedArray.getString(4)
    if (!retryText.isNullOrBlank()) setRetryText(retryText)

    retryRequiresInternet = typedArray.getBoolean(3, false)

    typedArray.recycle()

    findViewById<Button>(R.id.retryButton).setOnClickListener {

      val animationDuration = 150L
      // The dim to 0.8 alpha and back, 150 ms each way, starts before the connectivity check, so
      // the tap shows feedback even when the retry is suppressed.
      findViewById<Button>(R.id.retryButton).animate()
          .alpha(.8f)
          .setDuration(animationDuration)
          .withEndAction {
            findViewById<Button>(R.id.retryButton).animate()
                .setDuration(animationDuration).alpha(1f)
          }

      if (retryRequiresInternet && !(context.isNetworkConnected())) {
        // If retry requires internet, don't perform the retry
        // because there is no internet
        return@setOnClickListener
      }

      onRetry?.invoke()
    }
  }

  /**
   * A value other than LIGHT or DARK matches no branch and leaves the colors unchanged.
   */
  private fun setTheme(theme: Int) {
    when (theme) {
      Theme.LIGHT.value -> {
        val textColor = ContextCompat.getColor(context, R.color.qWhite)
        setTitleColor(textColor)
        setErrorTextColor(textColor)
        setRetryTextColor(textColor)
      }

      Theme.DARK.value -> {
        val textColor = ContextCompat.getColor(context, R.color.qGrey)
        setTitleColor(textColor)
        setErrorTextColor(textColor)
        setRetryTextColor(textColor)
      }
    }
  }

  fun showDefaultError() {
    setTitle(R.string.default_error_title)
    setErrorText(R.string.default_error_message)
    setRetryText(R.string.default_error_retry_text)
  }

  fun showNoInternetError() {
    setTitle(R.string.default_no_internet_error_title)
    setErrorText(R.string.default_no_internet_error_message)
    setRetryText(R.string.default_no_internet_error_retry_text)
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    // Visibility changes of ancestors also reach this callback; they are ignored here and do not
    // update lastVisibility.
    if (this != changedView) return
    if (lastVisibility != visibility && visibility == View.VISIBLE) {
      val errorText = findViewById<TextView>(R.id.errorText).text?.toString()
      // The comparison ignores case, so a text of OK or Ok is not logged; a null text is not equal
      // to ok and is logged as null.
      if (errorText?.lowercase(Locale.getDefault()) != "ok") analyticsTracker.logError(errorText)
    }

    lastVisibility = visibility
  }

  fun setErrorText(text: String) {
    findViewById<TextView>(R.id.errorText).text = text
  }

  fun setErrorText(text: Int) {
    findViewById<TextView>(R.id.errorText).setText(text)
  }

  fun setErrorTextColor(color: Int) {
    findViewById<TextView>(R.id.errorText).setTextColor(color)
  }

  fun setRetryText(text: String) {
    findViewById<Button>(R.id.retryButton).text = text
  }

  fun setRetryText(text: Int) {
    findViewById<Button>(R.id.retryButton).setText(text)
  }

  fun setRetryTextColor(color: Int) {
    findViewById<Button>(R.id.retryButton).setTextColor(color)
  }

  fun setRetryVisibleOrGone(visible: Boolean) {
    findViewById<Button>(R.id.retryButton).visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setTitle(title: String) {
    findViewById<TextView>(R.id.errorTitle).text = title
  }

  fun setTitle(title: Int) {
    findViewById<TextView>(R.id.errorTitle).setText(title)
  }

  fun setTitleColor(color: Int) {
    findViewById<TextView>(R.id.errorTitle).setTextColor(color)
  }

  /**
   * Only an error equal to NoNetworkException gets the no-internet texts; null and every other
   * throwable fall back to the default error.
   */
  fun setException(error: Throwable?) {
    when (error) {
      NoNetworkException -> showNoInternetError()
      else -> showDefaultError()
    }
  }

  private val analyticsTracker
    get() = analyticsTrackerLazy.value

  enum class Theme(val value: Int) {
    LIGHT(0),
    DARK(1)
  }
}
