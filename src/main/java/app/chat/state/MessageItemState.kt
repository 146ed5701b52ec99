/*
 * Tracks chat message playback, starting from an empty message item.
 */
package app.chat.state

class MessageItemState : ItemState<MessageItem>(MessageItem(null))
