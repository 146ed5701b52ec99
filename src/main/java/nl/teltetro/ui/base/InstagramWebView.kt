/*
 * Bordered frame hosting a JavaScript-enabled WebView, with placeholder views shown while a page
 * loads. loadUrl2 shows the placeholders and hides the WebView, and the chrome client swaps them
 * back once progress reaches 100. onMeasure forces an exact height from the width, aspectRatio and
 * a fixed header height, so the frame's size does not follow the page content.
 */
package nl.teltetro.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.DensityUtils
import nl.teltetro.app.R
import nl.teltetro.data.api.interceptor.UserAgentInterceptor

class InstagramWebView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Negative values are clamped to 0, which leaves only the header height. A layout pass is
     * requested unless one is already running.
     */
    var aspectRatio: Float = 1f
        set(value) {
            field = value.coerceAtLeast(0f)
            if (!isInLayout) requestLayout()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.instagram_webview, this, true)
        setBackgroundResource(R.drawable.instagram_webview_border)
        val padding = DensityUtils.dpToPx(1)
        setPadding(padding, padding, padding, padding)
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        with(findViewById<WebView>(R.id.innerWebView).settings) {
            javaScriptEnabled = true
            userAgentString = UserAgentInterceptor.buildUserAgent(context)
        }

        findViewById<WebView>(R.id.innerWebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Intermediate progress keeps the placeholders up, and only a completed load
                // reveals the page.
                if (newProgress == 100) {
                    findViewById<ImageView>(R.id.instagramContentPlaceholder).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.instagramHeaderPlaceholder).visibility = View.GONE
                    findViewById<WebView>(R.id.innerWebView).visibility = View.VISIBLE
                }
            }
        }
    }

    private val headerHeight by lazy { DensityUtils.dpToPx(205) }

    fun loadUrl2(url: String) {

        findViewById<ImageView>(R.id.instagramContentPlaceholder).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.instagramHeaderPlaceholder).visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the WebView laid out and sized while it loads behind
        // the placeholders.
        findViewById<WebView>(R.id.innerWebView).visibility = View.INVISIBLE
        findViewById<WebView>(R.id.innerWebView).loadUrl(url)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
        // Example: a width of 1080 px with aspectRatio 1.25 gives 1350 px plus headerHeight (205
        // dp in px). The incoming height spec is ignored.
        val height = (widthSize * aspectRatio).toInt() + headerHeight
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthSpec, heightSpec)
    }
}
