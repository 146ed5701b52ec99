/*
 * Remembers one recent channel id in shared preferences under a single key.
 */
package nl.teltetro.data.channel.dao

import android.content.SharedPreferences

class RecentChannelStore(private val preferences: SharedPreferences) {

    val recentChannelId get() = preferences.getString("key_recent_channel_id", null)

    /**
     * Passing null removes the key, so recentChannelId then reads null; apply writes to disk
     * asynchronously.
     */
    fun setRecentChannelId(channelId: String?) {
        preferences.edit()
                .run {
                    if (channelId == null) {
                        remove("key_recent_channel_id")
                    } else {
                        putString("key_recent_channel_id", channelId)
                    }
                }
                .apply()
    }

}
