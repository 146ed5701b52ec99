/*
 * Holds a WebView geolocation prompt's origin and callback while fine location permission is
 * requested with code 1020, then answers the callback once the fragment forwards the permission
 * result.
 */
package nl.teltetro.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.GeolocationPermissions
import androidx.fragment.app.Fragment

class GeolocationPermissionHandler(private val fragment: Fragment) {

    private var origin: String? = null
    private var callback: GeolocationPermissions.Callback? = null

    fun requestLocation(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        this.origin = origin
        this.callback = callback
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            1020
        )
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // The request code (requestLocation's) is checked before both fields are cleared, so only
        // a result for requestLocation ends the pending request.
        if (requestCode != 1020) return false
        val currentOrigin = origin ?: return false
        val currentCallback = callback ?: return false
        origin = null
        callback = null
        // An empty grantResults counts as denied. The final false asks the WebView not to remember
        // the decision, so the origin will be asked again next time.
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        currentCallback.invoke(currentOrigin, granted, false)
        return true
    }
}
