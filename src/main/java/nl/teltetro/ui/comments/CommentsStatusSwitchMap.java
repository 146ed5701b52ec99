/*
 * Maps Status ordinals to case numbers SUCCESS 1, LOADING 2, ERROR 3; the array has a slot for
 * every constant, so unlisted ones yield 0.
 */
package nl.teltetro.ui.comments;

import app.di.Status;

public final class CommentsStatusSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];

  static {
    $SwitchMap$core$data$resource$Status[Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[Status.LOADING.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[Status.ERROR.ordinal()] = 3;
  }
}
