/*
 * Shows one image, given by a URI in the launching intent, with an optional caption under a
 * toolbar. Subclasses decide what the close button does. onCreate reads the intent extras first,
 * then calls setupViews to wire the toolbar and load the image with Picasso, so imageUri must be
 * set before setupViews runs.
 */
package nl.teltetro.ui.image

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.enableBackButton
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.preview_image_activity.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import org.koin.android.ext.android.inject

abstract class BaseImagePreviewActivity : AppCompatActivity() {

    /**
     * Stays null when the intent has no URI extra, and then no image is loaded. Only this class
     * can assign it.
     */
    var imageUri: Uri? = null
        private set

    private val analytics: AnalyticsTracker by inject()

    /**
     * The toolbar's up arrow acts like the system back key, not like the close button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.preview_image_activity)
        analytics.logScreen("image_preview")

        // These literal keys equal the companion constants, so changing one without the other
        // breaks the lookup.
        imageUri = intent.extras?.getParcelable("IMAGE_FILE_URI")
        val caption = intent.extras?.getString("IMAGE_CAPTION")

        // A null or empty caption leaves captionText as the layout defines it.
        if (!caption.isNullOrEmpty()) {
            captionText.setText(caption)
        }

        setupViews()
    }

    abstract fun onCloseClicked()

    private fun setupViews() {
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            enableBackButton(R.drawable.appbar_icon_close)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        imageUri?.let {
            Picasso.get()
                .load(it)
                .fit()
                .centerInside()
                .into(previewView)
        }

        // The close button calls the subclass hook, while the toolbar's up arrow only goes back.
        closeBt.setOnClickListener { onCloseClicked() }
    }

    companion object {
        const val IMAGE_FILE_URI_EXTRA = "IMAGE_FILE_URI"
        const val IMAGE_CAPTION_EXTRA = "IMAGE_CAPTION"
    }
}
