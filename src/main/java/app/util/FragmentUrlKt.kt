/*
 * Opens a URL from a fragment in a Custom Tab whose toolbar uses the primary color, and falls back
 * to a plain view intent.
 */
package app.util

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nl.teltetro.app.R

fun Fragment.openWebUrl(url: String) {
    val intent = CustomTabsIntent.Builder()
        .setToolbarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        .build()
    // Launches the Custom Tab only when some activity resolves its intent. Any failure of the
    // fallback intent is recorded in Crashlytics rather than thrown.
    if (intent.intent.resolveActivity(requireActivity().packageManager) != null) {
        intent.launchUrl(requireContext(), Uri.parse(url))
    } else {
        try {
            val webpage = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, webpage))
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
