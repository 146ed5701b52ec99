/*
 * Launches the system camera for a photo or video, or the system picker for gallery media, each
 * from a fragment with its own request code so the fragment's result handler can tell them apart.
 * For captures, a timestamped temp file is first created in the app's external pictures or movies
 * directory, and its content URI is passed to the camera as the output target. The file is kept so
 * photoUri or videoUri can be read once the result comes back. Errors while creating the file or
 * launching the camera are logged and reported instead of thrown.
 */
package app.camera

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.util.getSafeExternalDirectory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageHelper {

    private var photoFile: File? = null
    private var videoFile: File? = null

    /**
     * The stamp has one-second resolution, but createTempFile appends its own random digits, so
     * two captures in the same second still get distinct names.
     */
    private val timeFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    private fun createImageFile(context: Context): File {
        val timeStamp = timeFormat.format(Date())
        val imageFileName = "QIMG_${timeStamp}_"
        val storageDir = context.getSafeExternalDirectory(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        return image
    }

    private fun createVideoFile(context: Context): File {
        val timeStamp = timeFormat.format(Date())
        val imageFileName = "QVID_${timeStamp}_"
        val storageDir = context.getSafeExternalDirectory(Environment.DIRECTORY_MOVIES)
        val image = File.createTempFile(imageFileName, ".mp4", storageDir)
        return image
    }

    val photoUri: Uri?
        get() = if (photoFile != null) Uri.fromFile(photoFile) else null

    val videoUri: Uri?
        get() = if (videoFile != null) Uri.fromFile(videoFile) else null

    fun takePhoto(fragment: Fragment) {
        // Cleared before the file is created, so if createImageFile throws, photoUri returns null
        // instead of the previous capture's file.
        photoFile = null
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            photoFile = createImageFile(fragment.requireContext())
            // Continue only if the File was successfully created
            photoFile.apply {
                takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                                fragment.requireContext(),
                                "com.example.radioapp.provider",
                                this!!
                        )
                )
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
            // Request code 101 marks a photo result; takeVideo uses 102 and pickMedia uses 103.
            fragment.startActivityForResult(takePictureIntent, 101)
        } catch (ex: Exception) {
            // Error occurred while creating the File or starting the camera
            Timber.e("Error opening camera: ${ex.message}")
            // The caller gets no error back. If the file was created before launching failed,
            // photoUri still points at that unused file.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    fun takeVideo(fragment: Fragment) {
        // Cleared first for the same reason as in takePhoto, so a failed file creation leaves
        // videoUri null.
        videoFile = null
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        try {
            videoFile = createVideoFile(fragment.requireContext())
            // Continue only if the File was successfully created
            videoFile.apply {
                // Content URIs are required from Android N on; older versions use a file URI
                val outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "com.example.radioapp.provider",
                            this!!
                    )
                } else {
                    // Older releases get a plain file URI to the same temp file.
                    Uri.fromFile(this)
                }
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                takeVideoIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
            fragment.startActivityForResult(takeVideoIntent, 102)
        } catch (ex: Exception) {
            // Error occurred while creating the File or starting the camera
            Timber.e("Error opening camera: ${ex.message}")
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    fun pickMedia(fragment: Fragment, imagesOnly: Boolean = false) {
        val pickerIntent = Intent(Intent.ACTION_PICK)
        pickerIntent.type = if (imagesOnly) "image/*" else "image/* video/*"
        // Limits the picker to items already stored on the device.
        pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        fragment.startActivityForResult(pickerIntent, 103)
    }

    companion object

}
