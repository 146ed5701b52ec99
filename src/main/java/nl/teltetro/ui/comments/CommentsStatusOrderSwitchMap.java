/*
 * Maps each Status ordinal to a fixed case number (SUCCESS 1, LOADING 2, ERROR 3); any other
 * constant reads the array default 0.
 */
package nl.teltetro.ui.comments;

import app.di.Status;

public final class CommentsStatusOrderSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];

  static {
    $SwitchMap$core$data$resource$Status[Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[Status.LOADING.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[Status.ERROR.ordinal()] = 3;
  }
}
