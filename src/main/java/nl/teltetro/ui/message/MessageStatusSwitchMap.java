package nl.teltetro.ui.message;

/**
 * Provides a Switch Map for the {@link app.di.Status Status} enum.
 */
public final class MessageStatusSwitchMap {
  /**
   * The array length follows Status.values(), so every ordinal is a valid index.
   */
  public static final int[] $SwitchMap$core$data$resource$Status = new int[app.di.Status.values().length];

  static {
    $SwitchMap$core$data$resource$Status[app.di.Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[app.di.Status.LOADING.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[app.di.Status.ERROR.ordinal()] = 3;
  }
}
