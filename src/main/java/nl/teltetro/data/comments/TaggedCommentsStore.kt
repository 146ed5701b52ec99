/*
 * Persists reported comment ids as a string set in SharedPreferences under one key; tagging reads
 * the set, adds to a copy and writes it back.
 */
package nl.teltetro.data.comments

import android.content.SharedPreferences
import androidx.core.content.edit

class TaggedCommentsStore internal constructor(private val storage: SharedPreferences) {

    private fun saveTaggedIds(taggedIds: Set<String>) =
        storage.edit { putStringSet(KEY_TAGGED_COMMENTS, taggedIds) }

    private fun loadTaggedIds(): Set<String> =
        storage.getStringSet(KEY_TAGGED_COMMENTS, emptySet()) ?: emptySet()

    fun tagComment(commentId: Long) {
        val mutableTaggedIds = loadTaggedIds().toMutableSet()
        mutableTaggedIds.add(commentId.toString())
        saveTaggedIds(mutableTaggedIds)
    }

    fun clearTags() =
        saveTaggedIds(emptySet())

    /**
     * A null id becomes the string null, which tagComment never stores, so it is never tagged.
     */
    fun isTagged(commentId: Long?) =
        commentId.toString() in loadTaggedIds()

    companion object {
        private const val KEY_TAGGED_COMMENTS = "KEY_TAGGED_COMMENTS"
    }
}
