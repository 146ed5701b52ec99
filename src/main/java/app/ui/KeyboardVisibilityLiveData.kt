package app.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.LiveData
import app.ui.KeyboardState.CLOSED
import app.ui.KeyboardState.OPEN

/**
 * Observes whether the soft keyboard of the given activity is open or closed
 */
class KeyboardVisibilityLiveData(
    private val activity: Activity
) : LiveData<KeyboardState>() {

    /**
     * Resolved on the first onActive, so the activity's content view must exist once an observer
     * attaches.
     */
    private val rootView: View by lazy { activity.findViewById<View>(android.R.id.content) }

    /**
     * Notified whenever the global layout of the rootView changes
     *
     * We calculate the difference between the heights of the visible part of the rootView
     * and the whole rootView. If the difference is over 15%, we consider that the keyboard is open
     */
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()

            rootView.getWindowVisibleDisplayFrame(r)

            // Example: a root 2000 px tall whose visible frame ends at 1200 differs by 800, above
            // 300 (15%), so OPEN.
            val heightDiff = rootView.height - r.bottom
            val keyboardState = if (heightDiff > rootView.height * 0.15) OPEN else CLOSED

            // Only changes are dispatched, so layout passes don't renotify observers.
            if (value != keyboardState) {
                value = keyboardState
            }
        }
    }

    override fun onActive() {
        super.onActive()
        // The listener is attached only while observed; the same instance is removed in
        // onInactive.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onInactive() {
        super.onInactive()
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
