// View properties of layout q_toolbar (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.q_toolbar.view

import android.view.View
import android.widget.ImageButton
import nl.teltetro.app.R

val View.ivBack: ImageButton get() = findViewById(R.id.ivBack)
