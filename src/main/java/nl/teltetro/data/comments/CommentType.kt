/*
 * Distinguishes a top-level comment from a reply to another comment.
 */
package nl.teltetro.data.comments

enum class CommentType {
  COMMENT,
  REPLY
}
