/*
 * Holds two ordinal-to-case tables: Status with LOADING 1 and ERROR 2, and CommentType with
 * COMMENT 1 and REPLY 2.
 */
package nl.teltetro.ui.comments;

import app.di.Status;
import nl.teltetro.data.comments.CommentType;

public final class CommentsStatusTypeSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];
  public static final int[] $SwitchMap$nl$teltetro$data$comments$CommentType;

  static {
    // SUCCESS is never assigned, so its slot keeps 0, the same value an unmatched constant would
    // read.
    $SwitchMap$core$data$resource$Status[Status.LOADING.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[Status.ERROR.ordinal()] = 2;
    $SwitchMap$nl$teltetro$data$comments$CommentType = new int[CommentType.values().length];
    $SwitchMap$nl$teltetro$data$comments$CommentType[CommentType.COMMENT.ordinal()] = 1;
    $SwitchMap$nl$teltetro$data$comments$CommentType[CommentType.REPLY.ordinal()] = 2;
  }
}
