// View properties of layout image_detail_item (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.image_detail_item.view

import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.app.R

val View.photoView: PhotoView get() = findViewById(R.id.photoView)
val View.imageDetailLoader: View get() = findViewById(R.id.imageDetailLoader)
val View.imageDetailError: QErrorLayout get() = findViewById(R.id.imageDetailError)
