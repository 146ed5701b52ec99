/*
 * Wraps a stored chat message as a playback item keyed by its id and media url, starting idle,
 * with a readable description of each state.
 */
package app.chat.state

import app.chat.model.MessageStorageModel
import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.PlaybackItem

class MessageItem(val message: MessageStorageModel?) :
    PlaybackItem(message?.id, message?.mediaUrl, message, IdleState) {
    override fun toString(): String = when (val state = state) {
        IdleState -> "Message ${message?.id} is idle"
        is PlayingState -> "Message ${message?.id} is playing, progress: ${state.progress}"
        is PausedState -> "Message ${message?.id} is paused, progress: ${state.progress}, duration: ${state.duration}"
        is ErrorState -> "Message ${message?.id} has an error, exception: ${state.exception?.message}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality looks only at the message, not the playback state, so a playing item and an
        // idle item for the same message compare equal.
        if (other is MessageItem && message == other.message) return true
        return false
    }

    override fun hashCode(): Int {
        // Kept in line with equals; an item without a message hashes to 0.
        return message?.hashCode() ?: 0
    }


}
