/*
 * Logs which app the user shared to. createIntent targets this receiver and attaches the share
 * text and analytics params. onReceive reads the chosen-component extra, resolves that package's
 * app label and logs a share event. The event carries the original params plus social_network.
 */
package nl.teltetro.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Receiver for share track option
 * */
internal class SharingReceiver : BroadcastReceiver(), KoinComponent {

    val analyticsTracker: AnalyticsTracker by inject()

    /**
     * Returns "Unknown" when the context is null or the package cannot be found, so the event
     * still gets a name.
     */
    private fun getAppName(context: Context?, packageName: String): String {
        return try {
            val pm = context?.packageManager
            val info = pm?.getApplicationInfo(packageName, PackageManager.GET_META_DATA) ?: return "Unknown"
            pm.getApplicationLabel(info).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "Could not find name for package when sharing: $packageName")
            "Unknown"
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Below API 22, nothing is logged, since EXTRA_CHOSEN_COMPONENT is only delivered from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val sharedComponent =
                intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) as ComponentName?
            val appName = if (sharedComponent != null) {
                val packageName = sharedComponent.packageName
                getAppName(context, packageName)
            } else {
                "Unknown"
            }
            val analyticsParams: Bundle? = intent?.getBundleExtra(ANALYTICS_PARAMS)
            val params = Bundle().apply {
                putAll(analyticsParams)
                // Put after putAll, so it replaces any social_network entry already in the params.
                putString(ANALYTICS_KEY_SOCIAL_NETWORK, appName)
            }
            analyticsTracker.logEvent(ANALYTICS_EVENT_SHARE, params)
        }
    }

    companion object {
        private const val EXTRA_SHARE_TEXT = "extra_share_text"
        private const val ANALYTICS_PARAMS = "extra_analytics_params"
        private const val ANALYTICS_KEY_SOCIAL_NETWORK = "social_network"
        private const val ANALYTICS_EVENT_SHARE = "share"

        /**
         * The analytics params travel as a nested Bundle under ANALYTICS_PARAMS, and onReceive
         * reads them back whole.
         */
        fun createIntent(context: Context, shareText: String, analyticsParams: Bundle) = Intent(
            context,
            SharingReceiver::class.java
        ).putExtra(EXTRA_SHARE_TEXT, shareText)
            .putExtra(ANALYTICS_PARAMS, analyticsParams)
    }
}
