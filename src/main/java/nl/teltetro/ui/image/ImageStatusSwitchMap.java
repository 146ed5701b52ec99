/*
 * Maps Status ordinals to SUCCESS 1, LOADING 2, ERROR 3 in one table sized to all constants, so
 * unlisted ones read 0.
 */
package nl.teltetro.ui.image;

import app.di.Status;

public final class ImageStatusSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];

  static {
    $SwitchMap$core$data$resource$Status[Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[Status.LOADING.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[Status.ERROR.ordinal()] = 3;
  }
}
