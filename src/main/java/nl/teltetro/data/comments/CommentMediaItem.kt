/*
 * Wraps a possibly absent CommentItem as a PlaybackItem, handing the comment's id as a string, its
 * media URL and the comment itself to the base class. Equality and hashing look only at the
 * comment, so the same comment compares equal whatever its playback state.
 */
package nl.teltetro.data.comments

import app.di.ErrorState
import app.di.IdleState
import app.di.PausedState
import app.di.PlayingState
import app.di.PlaybackItem

class CommentMediaItem internal constructor(val comment: CommentItem?): PlaybackItem(comment?.id?.toString(), comment?.media?.mediaUrl, comment) {

    override fun toString(): String =
        when(val state = state) {
            IdleState -> "Comment ${this.comment?.id} is idle"
            is PlayingState -> "Comment ${this.comment?.id} is playing, progress: ${state.progress}"
            is PausedState -> "Comment ${this.comment?.id} is paused, progress: ${state.progress}, duration: ${state.duration}"
            is ErrorState -> "Comment ${this.comment?.id} has an error, exception: ${state.exception?.message}"
        }

    override fun equals(other: Any?): Boolean =
        this === other ||
                other is CommentMediaItem && comment == other.comment

    override fun hashCode(): Int =
        comment.hashCode()
}
