/*
 * Fills four lookup tables over Status ordinals in the static block on first use of the class.
 * Each table numbers the constants in its own order, and a table can leave a constant out, in
 * which case that constant reads 0 there.
 */
package nl.teltetro.ui.timeline;

import app.di.Status;

public final class LoadStateSwitchMaps {
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus = new int[Status.values().length];
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$$;

    static {
        Status error = Status.ERROR;
        $SwitchMap$core$data$resource$ResourceStatus[error.ordinal()] = 1;
        Status loading = Status.LOADING;
        $SwitchMap$core$data$resource$ResourceStatus[loading.ordinal()] = 2;
        Status success = Status.SUCCESS;
        $SwitchMap$core$data$resource$ResourceStatus[success.ordinal()] = 3;
        // The second table reverses the first: SUCCESS is 1, LOADING 2 and ERROR 3, while the
        // first has ERROR as 1 and SUCCESS as 3.
        $SwitchMap$core$data$resource$ResourceStatus$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$[loading.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$[error.ordinal()] = 3;
        // Only LOADING and ERROR are numbered here, so SUCCESS reads 0 and matches no case.
        $SwitchMap$core$data$resource$ResourceStatus$$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$[loading.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$[error.ordinal()] = 2;
        // Here SUCCESS is 1 and ERROR is 2, while LOADING is left at 0.
        $SwitchMap$core$data$resource$ResourceStatus$$$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$$[error.ordinal()] = 2;
    }
}
