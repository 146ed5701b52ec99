package app.core.share

import android.app.Activity
import android.content.Intent

/**
 * Opens the system share sheet from [activity] for a subject and a link.
 */
class ShareActivityHandler(private val activity: Activity) {

    fun share(subject: String?, url: String?, chooserTitle: String? = null) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, url)
        }
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle))
    }
}
