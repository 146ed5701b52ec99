// View properties of layout activity_main (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import nl.teltetro.ui.base.QMiniPlayerView
import nl.teltetro.ui.base.QTabBar
import nl.teltetro.app.R

val Activity.mainTabBar: QTabBar get() = findViewById(R.id.mainTabBar)
val Activity.miniPlayer: QMiniPlayerView get() = findViewById(R.id.miniPlayer)
val Activity.miniPlayerShadow: View get() = findViewById(R.id.miniPlayerShadow)
val Activity.mainTabBarDivider: View get() = findViewById(R.id.mainTabBarDivider)
