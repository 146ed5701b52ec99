// View properties of layout preview_image_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.preview_image_activity

import android.app.Activity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import nl.teltetro.app.R

val Activity.captionText: EditText get() = findViewById(R.id.captionText)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.previewView: ImageView get() = findViewById(R.id.previewView)
val Activity.closeBt: ImageButton get() = findViewById(R.id.closeBt)
