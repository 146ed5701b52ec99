// View properties of layout view_messaging_bottom_bar (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.view_messaging_bottom_bar.view

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import nl.teltetro.app.R

val View.bottomBarActionIcon: ImageButton get() = findViewById(R.id.bottomBarActionIcon)
val View.bottomBarInputField: EditText get() = findViewById(R.id.bottomBarInputField)
