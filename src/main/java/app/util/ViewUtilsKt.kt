package app.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // Passing this as the root gives the inflated view its layout params from this parent. With
    // the default false, the caller must add the view.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Easily remove a View from its parent.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Replaces the content of this toolbar container with [layoutRes]. With [attachToRoot] the
 * inflated layout is added to this container.
 */
fun ViewGroup.setToolbarLayout(layoutRes: Int, attachToRoot: Boolean) {
    removeAllViews()
    val view = LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    if (!attachToRoot) addView(view)
}
