/*
 * Keeps one random UUID in the given SharedPreferences, creating and storing it the first time it
 * is read and returning the stored value after that.
 */
package app.ads

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID

private const val KEY_APP_UNIQUE_ID = "key_app_unique_id"

class AppIdStore(private val preferences: SharedPreferences) {
    val uniqueId: String
        get() {
            var uuid = preferences.getString(KEY_APP_UNIQUE_ID, null)
            if (uuid == null || !preferences.contains(KEY_APP_UNIQUE_ID)) {
                uuid = UUID.randomUUID().toString()
                // commit = true writes synchronously, so the new id is persisted before it is
                // returned.
                preferences.edit(commit = true) { putString(KEY_APP_UNIQUE_ID, uuid) }
            }
            return uuid
        }
}
