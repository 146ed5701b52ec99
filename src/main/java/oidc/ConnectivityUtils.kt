package oidc

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network checks of the login SDK.
 */
object ConnectivityUtils {

    /** True when there is an active, connected network; false without a context. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
