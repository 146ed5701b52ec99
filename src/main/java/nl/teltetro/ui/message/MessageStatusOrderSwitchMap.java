package nl.teltetro.ui.message;

/**
 * Provides a Switch Map for the {@link app.di.Status Status} enum.
 */
public final class MessageStatusOrderSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[app.di.Status.values().length];

  static {
    // The numbers SUCCESS 1, LOADING 2 and ERROR 3 must stay in step with the switch that reads
    // this table.
    $SwitchMap$core$data$resource$Status[app.di.Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[app.di.Status.LOADING.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status[app.di.Status.ERROR.ordinal()] = 3;
  }
}
