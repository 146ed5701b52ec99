/*
 * Hosts web pages in a WebView and runs a two-way bridge between the page and the app. The view
 * exposes itself to JavaScript as the Android object; page calls arrive on the annotated methods
 * below, which parse their JSON with Moshi and pass UiEvent values to eventListener on the main
 * thread. In the other direction, it pushes app state into the page by running global functions
 * such as appLoad, audioStateChanged, authenticated, didAppear and didHide. The playback observer
 * and the auth subscription start when the view is attached to a window and end when it is
 * detached. Before markReady is called, the WebView handles link loads itself; after that, links
 * are handed to the listener.
 */
package nl.teltetro.ui.base

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gojuno.koptional.rxjava2.filterSome
import com.squareup.moshi.Moshi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.api.interceptor.UserAgentInterceptor
import nl.teltetro.data.user.HybridUserInfo
import nl.teltetro.data.user.UserStore
import nl.teltetro.notifications.NotificationPrefs
import nl.teltetro.stream.NowPlayingChannel
import nl.teltetro.stream.StreamLiveData
import nl.teltetro.ui.player.PlaybackState
import org.json.JSONObject
import app.di.AuthType
import app.ui.DensityUtils.dpToPx as toPixels
import app.util.setAuthCookie

/**
 * Custom WebView used to display web content.
 *
 * It adds the ability for the web content to talk back to native through [eventListener]. The view
 * is available as the `Android` global object in JavaScript.
 */
open class HybridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Each handler is optional. When one is null, the matching request from the page gets no
     * answer from this class.
     */
    var fileChooserHandler: ((callback: ValueCallback<Array<Uri>>) -> Unit)? = null
    var cameraPermissionHandler: ((request: PermissionRequest) -> Unit)? = null
    var locationPermissionHandler: ((origin: String, callback: GeolocationPermissions.Callback) -> Unit)? = null
    var audioCapturePermissionHandler: ((request: PermissionRequest) -> Unit)? = null

    private val nowPlayingLiveData: StreamLiveData by inject()
    private val userStore: UserStore by inject()
    private val notificationStore: NotificationPrefs by inject()
    private val moshi: Moshi by inject()
    private val analyticsTracker: AnalyticsTracker by inject()
    private val authId: String by inject(named(AuthType.AuthId))
    private var heightAnimator: ValueAnimator? = null
    /**
     * Stays false until markReady is called, and nothing here sets it back. handleUrl uses it to
     * decide whether a link loads inside the WebView or goes to the listener.
     */
    private var ready = false

    /**
     * Receives the events sent by the web content.
     */
    var eventListener: (UiEvent) -> Unit = {}
        // The page calls the bridge on the WebView's own thread; the listener runs on the main one.
        set(value) { field = { event -> post { value(event) } } }

    /**
     * Starts out already disposed, so calling dispose() on detach is harmless even if the view was
     * never attached.
     */
    private var authSubscription: Disposable = Disposables.disposed()
    private val hybridUserInfoAdapter by lazy {
        moshi.adapter(HybridUserInfo::class.java)
    }
    /**
     * Forwards each playback change to the page, including null, which is reported as "stopped".
     */
    private val nowPlayingObserver = Observer<NowPlayingChannel> { nowPlaying ->
        updateAudioState(nowPlaying?.state, nowPlaying?.channel?.id)
    }
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            reloadAppState()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            return handleUrl(url) || super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            return handleUrl(url) || super.shouldOverrideUrlLoading(view, request)
        }

        // Returning true cancels the WebView's own load. Once ready, every navigation is claimed,
        // even when the URL is null. A non-null URL is sent as a NavigateEvent with inApp set to
        // false.
        private fun handleUrl(url: String?): Boolean {
            if (ready) {
                url?.let {
                    eventListener(NavigateEvent(it, false))
                }
                return true
            }
            return false
        }
    }
    private val webChromeClient = object : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            locationPermissionHandler?.invoke(origin, callback)
        }

        // The same request goes to both handlers, so whichever handler does not deal with that
        // resource type must ignore it.
        override fun onPermissionRequest(request: PermissionRequest) {
            cameraPermissionHandler?.invoke(request)
            audioCapturePermissionHandler?.invoke(request)
        }

        // Returning true tells the WebView that the handler now owns filePathCallback. Returning
        // false lets the WebView drop the file request.
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Copied to a local value so the null check and the invoke see the same handler, even
            // if the property changes in between.
            val fileChooserHandler = fileChooserHandler
            return if (fileChooserHandler != null) {
                fileChooserHandler.invoke(filePathCallback)
                true
            } else {
                false
            }
        }
    }

    init {
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            userAgentString = UserAgentInterceptor.buildUserAgent(context)
        }

        setWebViewClient(this.webViewClient)
        setWebChromeClient(this.webChromeClient)

        // Only the methods marked @JavascriptInterface are reachable from the page through this
        // name.
        addJavascriptInterface(this, "Android")
        isFocusableInTouchMode = true
        isFocusable = true
    }

    /**
     * Maps the playback state to a name for the page. PLAYING_AUDIO gives "playing", LOADING gives
     * "buffering", and any other state, including null, gives "stopped".
     */
    private fun getPlaybackStateName(state: PlaybackState?) = when (state) {
        PlaybackState.PLAYING_AUDIO -> "playing"
        PlaybackState.LOADING -> "buffering"
        else -> "stopped"
    }

    /**
     * Runs after every page finishes loading, so each newly loaded page gets the current state
     * again.
     */
    private fun reloadAppState() {
        val stationId = nowPlayingLiveData.value?.channel?.id
        val playbackState = nowPlayingLiveData.value?.state
        // True while audio is playing or loading. Only in those states is a station id reported.
        val isLoading = playbackState == PlaybackState.PLAYING_AUDIO || playbackState == PlaybackState.LOADING
        val stateName = getPlaybackStateName(playbackState)
        if (userStore.isSignedIn()) {
            val userInfo = userStore.userInfo
            // If the store has no user info even though the user is signed in, this value is null
            // and that is what gets serialized.
            val newUserInfo = userInfo?.let { HybridUserInfo(notificationStore.pushToken, it, stateName, stationId) }
            evaluateJavascript("appLoad(${hybridUserInfoAdapter.toJson(newUserInfo)});", null)
        } else {
            val loadAppMap = JSONObject()
            if (notificationStore.pushToken.isNotEmpty()) {
                loadAppMap.put("push_token", notificationStore.pushToken)
            }
            if (isLoading) {
                // JSONObject.put with a null value removes the key. So with no current channel,
                // stationPlayingId is left out.
                loadAppMap.put("stationPlayingId", stationId)
            }
            // Example: not signed in, empty push token, LOADING on station "s1". The call becomes
            // appLoad({"stationPlayingId":"s1","state":"buffering"});
            loadAppMap.put("state", stateName)
            val json = loadAppMap.toString()
            evaluateJavascript("appLoad($json);", null)
        }
    }

    private fun updateAudioState(playbackState: PlaybackState?, stationId: String?) {
        // Same rules as reloadAppState. PLAYING_AUDIO on "s1" gives
        // audioStateChanged({"stationPlayingId":"s1","state":"playing"}); while a null state gives
        // {"state":"stopped"}.
        val isLoading = playbackState == PlaybackState.PLAYING_AUDIO || playbackState == PlaybackState.LOADING
        val stateName = getPlaybackStateName(playbackState)
        val audioStateMap = JSONObject()
        if (isLoading) {
            audioStateMap.put("stationPlayingId", stationId)
        }
        audioStateMap.put("state", stateName)
        val json = audioStateMap.toString()
        evaluateJavascript("audioStateChanged($json);", null)
    }

    /**
     * Sends only the user info, without a push token or playback fields.
     */
    private fun triggerAuthenticated() {
        val userInfo = userStore.userInfo
        val newUserInfo = userInfo?.let { HybridUserInfo(userInfo = it) }
        evaluateJavascript("authenticated(${hybridUserInfoAdapter.toJson(newUserInfo)});", null)
    }

    private fun sendDidAppear() {
        if (userStore.isSignedIn()) {
            val userInfo = userStore.userInfo
            val newUserInfo = userInfo?.let { HybridUserInfo(notificationStore.pushToken, it) }
            evaluateJavascript("didAppear(${hybridUserInfoAdapter.toJson(newUserInfo)});", null)
        } else {
            val pushTokenPart = when {
                notificationStore.pushToken.isNotEmpty() -> "push_token: \"${notificationStore.pushToken}\""
                else -> ""
            }
            evaluateJavascript("didAppear({$pushTokenPart});", null)
        }
    }

    private fun sendDidHide() {
        evaluateJavascript("didHide();", null)
    }

    /**
     * Posts to the view's thread, so it can be called from any thread.
     */
    fun sendDidAlert() {
        post {
            evaluateJavascript("didAlert();", null)
        }
    }

    fun sendPrompt() {
        sendPromptText(null)
    }

    /**
     * A null text reaches the page as a JavaScript null, not as an empty string.
     */
    fun sendPromptText(text: String?) {
        post {
            // Quoted as a JavaScript string literal so quotes in the text can't break the call
            val escapedText = if (text == null) "null" else JSONObject.quote(text)
            evaluateJavascript("didPrompt($escapedText);", null)
        }
    }

    /**
     * Call this once the page is ready to take over navigation. From then on, links stop loading
     * inside this view.
     */
    fun markReady() {
        this.ready = true
    }

    /**
     * Cancels any running animation first, so an older animation cannot overwrite the new target.
     * Heights are in pixels.
     */
    open fun setHeight(pixels: Int, animated: Boolean = false) {
        heightAnimator?.cancel()
        if (animated) {
            // Animates from the current laid-out height to the target height.
            heightAnimator = ValueAnimator.ofInt(height, pixels)
            heightAnimator?.addUpdateListener {
                val animatedValue = it.animatedValue as Int
                // The params are assigned back on every frame because setting the field alone does
                // not trigger a new layout.
                layoutParams = layoutParams.apply {
                    height = animatedValue
                }
            }
            heightAnimator?.start()
        } else {
            layoutParams = layoutParams.apply {
                height = pixels
            }
        }
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        // The auth cookie is set before loading, so the first request already carries it. When the
        // base URL is null, no cookie is set.
        baseUrl?.let { setAuthCookie(it, authId) }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        setAuthCookie(url, authId)
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        setAuthCookie(url, authId)
        super.loadUrl(url, additionalHttpHeaders)
    }

    // ====================================================================================================
    // JavaScript functions you can call in your HTML/JS:
    // ====================================================================================================

    @JavascriptInterface
    fun playAudio(json: String) {
        // Bridge methods run on a WebView background thread, not on the main thread. Malformed
        // JSON is caught and ignored, and a null parse result sends no event.
        try {
            val request = moshi.adapter(PlayAudioRequest::class.java).fromJson(json)
            request?.run {
                eventListener(PlayAudio(stationId))
            }
        } catch (e: Throwable) {
            return
        }
    }

    @JavascriptInterface
    fun readyForApp(ignored: String) {
        eventListener(BackEvent)
    }

    @JavascriptInterface
    fun viewIsReady(ignored: String) {
        eventListener(DismissEvent)
    }

    @JavascriptInterface
    fun startedPlayingAudio(ignored: String) {
        eventListener(CloseEvent)
    }

    @JavascriptInterface
    fun stoppedPlayingAudio(ignored: String) {
        eventListener(RetryEvent)
    }

    @JavascriptInterface
    fun navigateTo(json: String) {
        try {
            val request = moshi.adapter(NavigateRequest::class.java).fromJson(json)
            request?.run {
                eventListener(NavigateEvent(url, inApp))
            }
        } catch (e: Throwable) {
            return
        }
    }

    @JavascriptInterface
    fun stopAudio(ignored: String) {
        eventListener(OpenEvent)
    }

    @JavascriptInterface
    fun showAuthentication(ignored: String) {
        eventListener(ReloadEvent)
    }

    @JavascriptInterface
    fun alert(json: String) {
        try {
            val request = moshi.adapter(AlertRequest::class.java).fromJson(json)
            request?.run {
                eventListener(AlertEvent(title, button))
            }
        } catch (e: Throwable) {
            return
        }
    }

    @JavascriptInterface
    fun changeHeight(json: String) {
        try {
            val request = moshi.adapter(HeightRequest::class.java).fromJson(json)
            // The page gives the height in dp. It is converted once, and the same pixel value is
            // used both for the layout and for the event.
            request?.run {
                val pixels = toPixels(height)
                // View layout must happen on the main thread, so the resize is posted there.
                post {
                    setHeight(pixels, animated)
                }
                eventListener(ChangedHeight(pixels))
            }
        } catch (e: Throwable) {
            return
        }
    }

    @JavascriptInterface
    fun prompt(json: String) {
        try {
            val request = moshi.adapter(PromptRequest::class.java).fromJson(json)
            request?.run {
                eventListener(Prompt(title, placeholder, default, button, keyboard))
            }
        } catch (e: Throwable) {
            return
        }
    }

    @JavascriptInterface
    fun trackEvent(json: String) {
        // A parse failure gives null, and in that case no event is logged.
        val request = try {
            moshi.adapter(TrackEventRequest::class.java).fromJson(json)
        } catch (e: Throwable) {
            null
        }
        request?.let {
            val params = Bundle()
            // Only Double and String values go into the Bundle. A value of any other type is
            // skipped and reported, and the event is still logged with the remaining parameters.
            for (param in request.params) {
                when (val value = param.value) {
                    is Double -> {
                        params.putDouble(param.key, value)
                    }
                    is String -> {
                        params.putString(param.key, value)
                    }
                    else -> {
                        // The report includes the value's class and the whole incoming JSON.
                        FirebaseCrashlytics.getInstance().recordException(UnsupportedTrackingTypeException(param.value.javaClass.toString(), json))
                    }
                }
            }
            analyticsTracker.logEvent(request.eventName, params)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the WebView whenever it is attached. The matching onPause runs on detach.
        onResume()

        // Observe auth
        authSubscription = userStore.observeUserInfo()
                .skip(1)
                .filterSome()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // skip(1) drops the first emission and filterSome drops empty values, so this
                    // fires only when later, non-empty user info arrives.
                    triggerAuthenticated()
                }

        // Appear
        sendDidAppear()

        // Observe
        nowPlayingLiveData.observeForever(nowPlayingObserver)
    }

    /**
     * Undoes onAttachedToWindow. The subscription and the observer must be removed here, because
     * observeForever keeps this view referenced until removeObserver is called.
     */
    override fun onDetachedFromWindow() {
        // Auth
        authSubscription.dispose()

        // Hide
        sendDidHide()

        // Pause
        onPause()

        // Observers
        nowPlayingLiveData.removeObserver(nowPlayingObserver)

        // Called last, so that didHide and onPause run while the view is still attached.
        super.onDetachedFromWindow()
    }

    /**
     * Reported to Crashlytics instead of being thrown, so an unsupported parameter type never
     * interrupts tracking.
     */
    class UnsupportedTrackingTypeException(classString: String, json: String) : Exception("Tracking firebase event isn't supporting $classString in the json: $json")

    companion object
}
