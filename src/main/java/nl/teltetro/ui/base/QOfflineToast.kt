/*
 * Shows an offline banner that slides in from the top and back out when the device has no network
 * connection. It checks once when attached to a window, then listens for connectivity broadcasts
 * until it is detached.
 */
package nl.teltetro.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.util.isNetworkConnected
import app.util.slideInAndOutFromTop
import nl.teltetro.app.R

class QOfflineToast @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Passed to slideInAndOutFromTop as the length of each showing.
         */
        private const val OFFLINE_TOAST_DURATION: Long = 5000
    }

    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every connectivity broadcast is checked again, and only those after which the device
            // reports no connection show the banner.
            if (!context.isNetworkConnected()) {
                this@QOfflineToast.slideInAndOutFromTop(OFFLINE_TOAST_DURATION)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.offline_toast, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to the attach lifecycle, and onDetachedFromWindow undoes it.
        context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        if (!context.isNetworkConnected()) {
            this.slideInAndOutFromTop(OFFLINE_TOAST_DURATION)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // An IllegalStateException from unregistering is swallowed, and the detach continues.
            context.unregisterReceiver(connectivityReceiver)
        } catch (ex: IllegalStateException) {
            // ignore
        }
    }
}
