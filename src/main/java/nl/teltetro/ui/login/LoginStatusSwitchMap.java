/*
 * Maps Status ordinals starting with LOADING 1, so SUCCESS reads 2, not 1, and ERROR reads 3;
 * unlisted constants read 0.
 */
package nl.teltetro.ui.login;

import app.di.Status;

public final class LoginStatusSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];

  static {
    $SwitchMap$core$data$resource$Status[Status.LOADING.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[Status.SUCCESS.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[Status.ERROR.ordinal()] = 3;
  }
}
