/*
 * Connects a WebView file-chooser callback to a picker dialog, the camera and a storage permission
 * request. openChooser keeps the callback and shows the dialog; each choice records pendingState
 * and starts a camera capture or a permission request. The host fragment must forward
 * onActivityResult and onRequestPermissionsResult, which return true only for codes they handle.
 * deliverResult or clearPending then sends a result or null to the callback and resets the state
 * to NONE.
 */
package nl.teltetro.ui.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import app.camera.ImageHelper
import app.util.showPickerDialog

class FileChooser(
    private val fragment: Fragment,
    private val cameraUtils: ImageHelper
) {

    private enum class PickerState {
        NONE,
        PICK_FILE,
        PICK_PHOTO,
        CAPTURE_PHOTO,
        CAPTURE_VIDEO
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var pendingState = PickerState.NONE

    fun openChooser(callback: ValueCallback<Array<Uri>>) {
        filePathCallback = callback
        fragment.requireActivity().showPickerDialog(
            pickPhoto = { pickPhoto() },
            captureVideo = { captureVideo() },
            capturePhoto = { capturePhoto() },
            cancel = { clearPending() }
        )
    }

    /**
     * Results arriving while nothing is pending are not handled. A non-OK result code or a missing
     * uri ends the request with null: for example, code 101 with RESULT_CANCELED makes takeIf give
     * null, so clearPending runs and the callback receives null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (pendingState == PickerState.NONE) return false
        return when (requestCode) {
            // Photo taken with the camera
            101 -> {
                val uri = cameraUtils.photoUri
                    .takeIf { resultCode == Activity.RESULT_OK }
                if (uri != null) deliverResult(uri) else clearPending()
                true
            }

            // Video recorded with the camera
            102 -> {
                val uri = cameraUtils.videoUri
                    .takeIf { resultCode == Activity.RESULT_OK }
                if (uri != null) deliverResult(uri) else clearPending()
                true
            }

            // Photo picked from the device
            103 -> {
                val uri = intent?.data?.takeIf { _ -> resultCode == Activity.RESULT_OK }
                if (uri != null) deliverResult(uri) else clearPending()
                true
            }

            else -> false
        }
    }

    /**
     * Only code 4321, sent by pickPhoto, is handled. An empty grantResults gives null from
     * firstOrNull, which counts as a denial and cancels the request.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        if (pendingState == PickerState.NONE) return false
        return when (requestCode) {
            // Storage permission requested by pickPhoto
            4321 -> {
                val result = grantResults.firstOrNull()
                if (result == PackageManager.PERMISSION_GRANTED) {
                    when (pendingState) {
                        // Nothing to do for file picks
                        PickerState.PICK_FILE -> Unit
                        // On a grant, the media picker is launched, and its result comes back
                        // later through onActivityResult with code 103.
                        PickerState.PICK_PHOTO -> cameraUtils.pickMedia(fragment, imagesOnly = true)
                        else -> error("Unsupported pending pick: $pendingState")
                    }
                } else {
                    clearPending()
                }
                true
            }

            else -> false
        }
    }

    /**
     * Passing null tells the WebView the file choice was cancelled. Dropping the callback
     * afterwards keeps it from being answered a second time.
     */
    private fun clearPending() {
        filePathCallback?.let {
            it.onReceiveValue(null)
            filePathCallback = null
        }
        pendingState = PickerState.NONE
    }

    private fun capturePhoto() {
        pendingState = PickerState.CAPTURE_PHOTO
        cameraUtils.takePhoto(fragment)
    }

    private fun captureVideo() {
        pendingState = PickerState.CAPTURE_VIDEO
        cameraUtils.takeVideo(fragment)
    }

    private fun pickPhoto() {
        pendingState = PickerState.PICK_PHOTO
        fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 4321)
    }

    /**
     * The WebView callback takes an array, so the single uri is wrapped in an array of one.
     */
    private fun deliverResult(uri: Uri) {
        filePathCallback?.let {
            it.onReceiveValue(arrayOf(uri))
            filePathCallback = null
        }
        pendingState = PickerState.NONE
    }
}
