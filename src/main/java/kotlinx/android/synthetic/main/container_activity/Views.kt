// View properties of layout container_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.container_activity

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.app.R

val Activity.toolbar: QToolbar get() = findViewById(R.id.toolbar)
val Activity.loader: View get() = findViewById(R.id.loader)
val Activity.webViewFrame: FrameLayout get() = findViewById(R.id.webViewFrame)
