/*
 * Connects a WebView request for video capture to the fragment's CAMERA runtime prompt.
 * onPermissionRequest stores the request and starts the prompt when video is among its resources.
 * The fragment must then forward its onRequestPermissionsResult arguments here, which grant or
 * deny the stored request and return true only when this handler consumed the result.
 */
package nl.teltetro.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.fragment.app.Fragment

/**
 * The request code that marks the camera prompt's result as belonging to this handler.
 */
private const val RC_CAMERA = 1010

/**
 * Handles WebView requests for video capture by asking the fragment
 * for the camera permission.
 */
class VideoPermissionHandler(private val fragment: Fragment) {

    private var pendingRequest: PermissionRequest? = null

    fun onPermissionRequest(request: PermissionRequest) {
        pendingRequest = request
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources) {
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA)
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        val request = pendingRequest ?: return false
        pendingRequest = null
        if (requestCode != RC_CAMERA) return false

        // An empty grantResults array, as from an interrupted prompt, counts as denied.
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        if (granted) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            request.deny()
        }
        return true
    }
}
