/*
 * Turns the sensor's angle in degrees into screen orientation changes. onOrientationChanged snaps
 * the angle to a Surface rotation, and each new rotation goes to dispatchRotation.
 * dispatchRotation maps it to a Configuration orientation for the subclass's
 * onScreenOrientationChanged. The device's natural orientation is worked out lazily, once, at the
 * first dispatch.
 */
package nl.teltetro.ui.player

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

abstract class ScreenOrientationListener(context: Context) : OrientationEventListener(context) {

    private val rotationLazy: Lazy<Int> = lazy { computeRotation(context) }
    /**
     * Is -1 before the first reading and after an angle that falls between bands.
     */
    private var lastOrientation: Int = -1

    // Orientation of the device when it is held in its natural rotation
    private fun computeRotation(context: Context): Int {
        val windowService = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val resources = context.resources
        val config = resources.configuration
        val display = windowService.defaultDisplay
        val rotation = display.rotation
        val landscapeOrientation = Configuration.ORIENTATION_LANDSCAPE == config.orientation
        val naturalRotation = if (Surface.ROTATION_0 == rotation) true else false

        // At ROTATION_0 the current configuration is the natural orientation; at any other
        // rotation the opposite of it is taken as natural.
        return if (naturalRotation && landscapeOrientation || !naturalRotation && !landscapeOrientation)
            Configuration.ORIENTATION_LANDSCAPE
        else
            Configuration.ORIENTATION_PORTRAIT
    }

    override fun onOrientationChanged(orientation: Int) {
        // Angles within 30 of 0, 90, 180 or 270 snap to that rotation, e.g. 350 gives ROTATION_0.
        // Angles between bands, e.g. 45, give -1.
        val newOrientation = when (orientation) {
            in 30..329 -> when (orientation) {
                in 60..119 -> Surface.ROTATION_90
                in 150..209 -> Surface.ROTATION_180
                in 240..299 -> Surface.ROTATION_270
                else -> -1
            }
            else -> Surface.ROTATION_0
        }

        // An unknown angle (-1) is ignored. A between-band -1 is stored but not dispatched, so
        // moving back into the earlier band dispatches it again.
        if (lastOrientation != newOrientation && orientation != -1) {
            lastOrientation = newOrientation
            if (newOrientation != -1) {
                dispatchRotation(newOrientation)
            }
        }
    }

    private fun dispatchRotation(orientation: Int) {
        val rotation = rotationValue
        val targetRotation: Int
        // A 90 or 270 rotation reports the opposite of the natural orientation.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            targetRotation = if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                Configuration.ORIENTATION_PORTRAIT
            } else {
                Configuration.ORIENTATION_LANDSCAPE
            }
        } else {
            // ROTATION_0 and ROTATION_180 keep the natural orientation.
            targetRotation = rotation
        }

        onScreenOrientationChanged(targetRotation)
    }

    abstract fun onScreenOrientationChanged(rotation: Int)

    private val rotationValue: Int
        get() = rotationLazy.value
}
