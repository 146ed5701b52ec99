/*
 * Provides item state whose starting item is a CommentMediaItem without a comment.
 */
package nl.teltetro.data.comments

import app.chat.state.ItemState

class CommentMediaItemDefaults : ItemState<CommentMediaItem>(CommentMediaItem(null))
