/*
 * Keeps one Long per poll id in SharedPreferences, keyed by the id's decimal string; getValue
 * returns -1 when nothing is stored.
 */
package nl.teltetro.data.poll

import android.content.SharedPreferences

class PollStore(
        private val storage: SharedPreferences
) {
    fun putValue(pollId: Long, value: Long) {
        storage.edit().putLong(pollId.toString(), value).apply()
    }

    fun getValue(pollId: Long): Long {
        return storage.getLong(pollId.toString(), -1)
    }
}
