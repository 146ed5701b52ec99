package nl.teltetro.ui.message;

/**
 * Provides a Switch Map for the {@link app.di.Status Status} enum.
 */
public final class MessageLoadingErrorSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[app.di.Status.values().length];

  static {
    // SUCCESS is left at 0, so it takes the default branch.
    $SwitchMap$core$data$resource$Status[app.di.Status.LOADING.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status[app.di.Status.ERROR.ordinal()] = 2;
  }
}
