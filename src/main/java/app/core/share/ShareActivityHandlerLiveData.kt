package app.core.share

import android.app.Activity
import androidx.lifecycle.LiveData

/**
 * Holds the [ShareActivityHandler] of [activity] from the start, so an observer gets it at once.
 */
class ShareActivityHandlerLiveData(activity: Activity) : LiveData<ShareActivityHandler>(ShareActivityHandler(activity))
