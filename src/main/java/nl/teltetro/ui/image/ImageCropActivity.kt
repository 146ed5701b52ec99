/*
 * Lets the user crop a picked image and uploads the crop as their avatar. The image URI arrives as
 * an intent extra and is shown in the crop view with a custom overlay shape. When a crop is
 * triggered, a 512x512 JPEG is written to a new temp file in the external pictures directory. That
 * file is then passed to AvatarViewModel for upload. The activity observes the view model's
 * result: loading shows the spinner, success returns RESULT_OK and finishes, and errors show
 * dialogs whose retry action runs the whole crop and upload again.
 */
package nl.teltetro.ui.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.di.Status
import app.util.enableBackButton
import app.util.getSafeExternalDirectory
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig
import kotlinx.android.synthetic.main.crop_image_activity.*
import nl.teltetro.app.R
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageCropActivity: AppCompatActivity() {

    companion object {

        /**
         * The URI is stored under the same "IMAGE_URI" key that onCreate reads back.
         */
        fun start(fragment: Fragment, imageUri: Uri) {
            val intent = Intent(fragment.context, ImageCropActivity::class.java)
            intent.putExtra("IMAGE_URI", imageUri)
            fragment.startActivity(intent)
        }

    }

    private val viewModel by viewModel<AvatarViewModel>()

    private var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.crop_image_activity)

        imageUri = intent.extras?.getParcelable("IMAGE_URI")

        // Because the observer is tied to this activity's lifecycle, updates arrive only while the
        // activity is started.
        viewModel.getAvatarResult().observe(this) {
            when(it?.status) {
                // Null covers the case where the value or its status is absent, and leaves the UI
                // unchanged.
                null -> {}
                Status.SUCCESS -> {
                    cropImageLoader.visibility = View.GONE
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.LOADING -> cropImageLoader.visibility = View.VISIBLE
                Status.ERROR -> {
                    cropImageLoader.visibility = View.GONE
                    // The error is compared by equality with the two exception values; anything
                    // else falls through to the general dialog.
                    when(it?.error) {
                        NoNetworkException -> showNoNetworkDialog { startCrop() }
                        NotSignedInException -> showNotLoggedInDialog()
                        else -> showGeneralErrorDialog { startCrop() }
                    }
                }
            }
        }

        setupViews()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupViews() {

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            enableBackButton(R.drawable.appbar_icon_back)
            setDisplayShowTitleEnabled(false)
        }

        // Replaces the default crop shape with PassThroughCropper, built from this overlay config,
        // then applies the change.
        cropImageView.configureOverlay().apply {
            setCropShape(PassThroughCropper(this))
            apply()
        }

        imageUri?.let {
            cropImageView.setImageUri(it)
        }

        cancelButton.setOnClickListener {
            // While the loader is visible a crop or upload is already running, so a second tap is
            // ignored.
            if (!cropImageLoader.isVisible) {
                startCrop()
            }
        }
    }

    private fun startCrop() {
        cropImageLoader.visibility = View.VISIBLE
        // The second-resolution timestamp plus createTempFile's random infix give a name like
        // QIMG_<stamp>_<random>.jpeg, so repeated retries never clash.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "QIMG_${timeStamp}_"
        // If no usable external directory is returned, the run branch hides the loader and offers
        // a retry instead.
        getSafeExternalDirectory(Environment.DIRECTORY_PICTURES)?.let {
            val imageFile = File.createTempFile(imageFileName, ".jpeg", it)
            // The cropped output is written through a content URI from FileProvider, while the
            // upload reads the same file directly through imageFile.
            val uri = FileProvider.getUriForFile(this, "com.example.radioapp.provider", imageFile)
            cropImageView.crop(CropIwaSaveConfig.Builder(uri).apply {
                setCompressFormat(Bitmap.CompressFormat.JPEG)
                setSize(512, 512)
            }.build())
            // Saving the crop is what triggers the upload; the loader stays visible until the view
            // model reports a result.
            cropImageView.setCropSaveCompleteListener {
                viewModel.uploadAvatar(imageFile)
            }
            cropImageView.setErrorListener {
                cropImageLoader.visibility = View.GONE
                showGeneralErrorDialog {
                    startCrop()
                }
            }
        } ?: run {
            cropImageLoader.visibility = View.GONE
            showGeneralErrorDialog { startCrop() }
        }
    }
}
