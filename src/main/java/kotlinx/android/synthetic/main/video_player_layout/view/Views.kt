// View properties of layout video_player_layout (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.video_player_layout.view

import android.view.View
import android.widget.FrameLayout
import nl.teltetro.app.R

val View.playerContainer: FrameLayout get() = findViewById(R.id.playerContainer)
