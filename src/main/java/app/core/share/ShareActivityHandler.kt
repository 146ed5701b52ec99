package app.core.share

import android.app.Activity

/**
 * The share handler of [activity] that the detail screen's view model hands out.
 */
class ShareActivityHandler(private val activity: Activity)
