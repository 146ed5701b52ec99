/*
 * Fills three ordinal-to-case tables once, when the class initializes. The first numbers Status
 * LOADING 1, SUCCESS 2, ERROR 3. A second Status table numbers SUCCESS 1, LOADING 2, ERROR 3. The
 * third maps KeyboardState OPEN 1 and CLOSED 2.
 */
package nl.teltetro.ui.message;

/**
 * Provides Switch Maps for the {@link app.di.Status Status} and
 * {@link app.ui.KeyboardState OpenState} enums
 */
public final class MessageStatusPanelSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[app.di.Status.values().length];
  public static final int[] $SwitchMap$core$data$resource$Status$;
  public static final int[] $SwitchMap$core$data$state$OpenState;

  static {
    app.di.Status loading = app.di.Status.LOADING;
    $SwitchMap$core$data$resource$Status[loading.ordinal()] = 1;
    app.di.Status success = app.di.Status.SUCCESS;
    $SwitchMap$core$data$resource$Status[success.ordinal()] = 2;
    app.di.Status error = app.di.Status.ERROR;
    $SwitchMap$core$data$resource$Status[error.ordinal()] = 3;
    // Covers the same three constants as the first table, with LOADING and SUCCESS swapped, so
    // LOADING reads 2 here but 1 there.
    $SwitchMap$core$data$resource$Status$ = new int[app.di.Status.values().length];
    $SwitchMap$core$data$resource$Status$[success.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status$[loading.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status$[error.ordinal()] = 3;
    // Sized by KeyboardState.values().length; any constant other than OPEN or CLOSED reads 0.
    $SwitchMap$core$data$state$OpenState = new int[app.ui.KeyboardState.values().length];
    $SwitchMap$core$data$state$OpenState[app.ui.KeyboardState.OPEN.ordinal()] = 1;
    $SwitchMap$core$data$state$OpenState[app.ui.KeyboardState.CLOSED.ordinal()] = 2;
  }
}
