// View properties of layout horizontal_rating_view (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.horizontal_rating_view.view

import android.view.View
import android.widget.ImageView
import nl.teltetro.app.R

val View.thumbsUp: ImageView get() = findViewById(R.id.thumbsUp)
val View.thumbsDown: ImageView get() = findViewById(R.id.thumbsDown)
