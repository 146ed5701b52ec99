package app.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBar

/** Shows the home button of the action bar with [icon] as its image. */
fun ActionBar.enableBackButton(@DrawableRes icon: Int) {
    setDisplayHomeAsUpEnabled(true)
    setHomeButtonEnabled(true)
    setHomeAsUpIndicator(icon)
}

/** Opens the login (account) screen. */
fun Activity.showAccount() {
    startActivity(Intent().setClassName(this, "nl.teltetro.ui.login.LoginActivity"))
}

/** Hides the soft keyboard from whatever view has the focus. */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val token = (currentFocus ?: window.decorView).windowToken
    imm.hideSoftInputFromWindow(token, 0)
}

/** Resolves a dimension attribute of the theme (e.g. actionBarSize) to pixels; 0 when not set. */
fun resolveThemeAttribute(context: Context, attr: Int): Int {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true)) return 0
    return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
}

/** Full screen with the system bars hidden; a swipe shows them for a moment. */
@Suppress("DEPRECATION")
fun enableStickyImmersive(activity: Activity) {
    activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

/** Hides the status and navigation bars (landscape video). */
@Suppress("DEPRECATION")
fun Activity.hideSystemUi() {
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

/** Shows the status and navigation bars again. */
@Suppress("DEPRECATION")
fun Activity.showSystemUi() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

/** Application.ActivityLifecycleCallbacks with nothing done; subclasses override what they need. */
open class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
