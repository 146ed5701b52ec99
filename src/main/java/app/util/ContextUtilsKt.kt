/*
 * Context extensions that read platform state: Play Services and Cast availability, media volume,
 * external storage, the current playback route, connectivity and runtime permissions. Each
 * function queries the system service again on every call and keeps no state between calls.
 * getCastContext asks for the Cast instance only after isPlayServicesAvailable reports success.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.cast.framework.CastContext
import nl.teltetro.analytics.AnalyticsPlayerObject.PlaybackDevice
import java.io.File

fun Context.isPlayServicesAvailable(): Boolean {
    // 0 is the success result code
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0
}

/**
 * Returns null instead of throwing, both when Play Services is unavailable and when
 * getSharedInstance throws.
 */
fun Context.getCastContext(): CastContext? {
    return if (isPlayServicesAvailable()) {
        try {
            CastContext.getSharedInstance(this)
        } catch (t: Exception) {
            null
        }
    } else {
        null
    }
}

/**
 * Gives the music stream level as a fraction of its maximum. For example, step 5 of 15 gives about
 * 0.333. Converting to Double before dividing keeps the result from truncating to 0.
 */
fun Context.getCurrentVolume(): Double {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() /
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
}

/**
 * Takes the first app-specific external directory for the given subdirectory. first() throws
 * NoSuchElementException if the returned array is empty.
 */
fun Context.getSafeExternalDirectory(directory: String): File {
    return ContextCompat.getExternalFilesDirs(this, directory).toList().first()
}

@Suppress("MoveVariableDeclarationIntoWhen")
fun Context.getPlaybackDevice(): PlaybackDevice {
    val mediaRouter = MediaRouter.getInstance(this)

    // The checks run in order, so a Bluetooth route wins over the speaker and TV checks. Only a
    // route that matches none of them falls through to the wired-output scan.
    return when {
        mediaRouter.selectedRoute.isBluetooth -> {
            PlaybackDevice.Bluetooth
        }
        mediaRouter.selectedRoute.isDeviceSpeaker -> {
            PlaybackDevice.Speaker
        }
        // device type 1 is a TV
        mediaRouter.selectedRoute.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV -> {
            PlaybackDevice.Tv
        }
        else -> {
            // AudioManager.getDevices needs API 23. Older devices go straight to naming the
            // selected route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val devices: Array<out AudioDeviceInfo?>

                devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

                // The first wired headphone or wired headset output found returns Headphones. If
                // none is found, the route name is wrapped in Custom.
                for (device in devices) {
                    if (device!!.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    ) {
                        return PlaybackDevice.Headphones
                    }
                }

                return PlaybackDevice.Custom(mediaRouter.selectedRoute.name)
            } else {
                return PlaybackDevice.Custom(mediaRouter.selectedRoute.name)
            }
        }
    }
}

/**
 * The result comes from the active network's connected flag. When there is no active network, this
 * returns false.
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager

    val networkInfo = connectivityManager.activeNetworkInfo

    return networkInfo?.isConnected ?: false
}

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
