// View properties of layout crop_image_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.crop_image_activity

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.steelkiwi.cropiwa.CropIwaView
import nl.teltetro.app.R

val Activity.cropImageLoader: FrameLayout get() = findViewById(R.id.cropImageLoader)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.cropImageView: CropIwaView get() = findViewById(R.id.cropImageView)
val Activity.cancelButton: Button get() = findViewById(R.id.cancelButton)
