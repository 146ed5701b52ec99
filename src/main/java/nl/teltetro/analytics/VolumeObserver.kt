/*
 * Watches the system settings provider and passes the previous and current volume to a callback on
 * each change. Notifications start only after register is called and stop after unregister.
 */
package nl.teltetro.analytics

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.util.getCurrentVolume

class VolumeObserver(
    context: Context,
    handler: Handler = Handler(Looper.getMainLooper()),
    private val onVolumeChanged: (Double, Double) -> Unit
) : ContentObserver(handler) {

    private companion object {

        /**
         * Kept in the companion, so every instance shares the last seen volume; Double.MIN_VALUE
         * marks it as not yet read.
         */
        private var lastVolume = Double.MIN_VALUE
    }

    private val context: Context = context.applicationContext

    init {
        // Only the first instance reads the volume here, and later instances continue from the
        // shared value.
        if (lastVolume == Double.MIN_VALUE) {
            lastVolume = context.getCurrentVolume()
        }
    }

    fun register() {
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            this
        )
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(this)
    }

    /**
     * Any change under Settings.System lands here, not only volume changes, so the callback can
     * receive equal previous and current values.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentVolume = context.getCurrentVolume()
        onVolumeChanged(lastVolume, currentVolume)
        lastVolume = currentVolume
    }
}
