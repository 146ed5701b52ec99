/*
 * Registers the receiver in onActive and drops it in onInactive, so each registration pairs with
 * one unregistration; onActive and every broadcast both end in update, which reads the active
 * network and sets the value.
 */
package app.connectivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData

/**
 * The connection state, updated from connectivity broadcasts while the LiveData has observers.
 * The current state is published as soon as it becomes active.
 */
class ConnectionLiveData(private val activity: Activity) : LiveData<ConnectionState>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    private fun update() {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network at all (null) counts as disconnected.
        val connected = connectivityManager.activeNetworkInfo?.isConnected == true
        val state = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        // An unchanged state is not set again, so a repeated CONNECTED broadcast does not notify
        // observers.
        if (value != state) value = state
    }

    override fun onActive() {
        super.onActive()
        activity.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        update()
    }

    override fun onInactive() {
        super.onInactive()
        activity.unregisterReceiver(receiver)
    }
}
