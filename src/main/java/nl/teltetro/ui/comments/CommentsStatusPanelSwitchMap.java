/*
 * Builds five lookup tables, filled once when the class initializes, that turn an enum constant's
 * ordinal into a case number. The four Status tables are separate arrays that all hold the same
 * mapping: SUCCESS 1, LOADING 2, ERROR 3. The last table maps OpenState OPEN to 1 and CLOSED to 2.
 * Each table is sized by values().length, so every ordinal is a valid index and any constant not
 * listed reads 0.
 */
package nl.teltetro.ui.comments;

import app.di.Status;
import core.data.state.OpenState;

public final class CommentsStatusPanelSwitchMap {
  public static final int[] $SwitchMap$core$data$resource$Status = new int[Status.values().length];
  public static final int[] $SwitchMap$core$data$resource$Status$;
  public static final int[] $SwitchMap$core$data$resource$Status$$;
  public static final int[] $SwitchMap$core$data$resource$Status$$$;
  public static final int[] $SwitchMap$core$data$state$OpenState;

  static {
    // Each constant is read once into a local and reused, so all four Status tables are indexed by
    // the same ordinals.
    Status success = Status.SUCCESS;
    $SwitchMap$core$data$resource$Status[success.ordinal()] = 1;
    Status loading = Status.LOADING;
    $SwitchMap$core$data$resource$Status[loading.ordinal()] = 2;
    Status error = Status.ERROR;
    $SwitchMap$core$data$resource$Status[error.ordinal()] = 3;
    $SwitchMap$core$data$resource$Status$ = new int[Status.values().length];
    $SwitchMap$core$data$resource$Status$[success.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status$[loading.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status$[error.ordinal()] = 3;
    $SwitchMap$core$data$resource$Status$$ = new int[Status.values().length];
    $SwitchMap$core$data$resource$Status$$[success.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status$$[loading.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status$$[error.ordinal()] = 3;
    $SwitchMap$core$data$resource$Status$$$ = new int[Status.values().length];
    $SwitchMap$core$data$resource$Status$$$[success.ordinal()] = 1;
    $SwitchMap$core$data$resource$Status$$$[loading.ordinal()] = 2;
    $SwitchMap$core$data$resource$Status$$$[error.ordinal()] = 3;
    $SwitchMap$core$data$state$OpenState = new int[OpenState.values().length];
    $SwitchMap$core$data$state$OpenState[OpenState.OPEN.ordinal()] = 1;
    $SwitchMap$core$data$state$OpenState[OpenState.CLOSED.ordinal()] = 2;
  }
}
