// View properties of layout fragment_player (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_player.view

import android.view.View
import nl.teltetro.app.R
import nl.teltetro.ui.player_view.QVideoPlayerView

val View.videoPlayerView: QVideoPlayerView get() = findViewById(R.id.videoPlayerView)
