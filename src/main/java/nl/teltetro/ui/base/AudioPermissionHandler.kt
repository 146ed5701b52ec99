/*
 * Connects a WebView request for audio capture to the fragment's RECORD_AUDIO runtime prompt.
 * onPermissionRequest stores the request and starts the prompt when audio is among its resources.
 * The fragment must then pass its onRequestPermissionsResult arguments here, which grant or deny
 * the stored request and return true only when this handler consumed the result.
 */
package nl.teltetro.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.fragment.app.Fragment

/**
 * Handles WebView requests for audio capture by asking the fragment
 * for the microphone permission.
 */
class AudioPermissionHandler(private val fragment: Fragment) {

    private var pendingRequest: PermissionRequest? = null

    fun onPermissionRequest(request: PermissionRequest) {
        pendingRequest = request
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in request.resources) {
            fragment.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), RC_RECORD_AUDIO)
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        val request = pendingRequest ?: return false
        pendingRequest = null
        if (requestCode != RC_RECORD_AUDIO) return false

        // An empty result array, as when the prompt is interrupted, counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        } else {
            request.deny()
        }
        return true
    }

    companion object {
        /**
         * The request code that marks the microphone prompt's result as belonging to this handler.
         */
        private const val RC_RECORD_AUDIO = 2001
    }
}
