/*
 * Prepares five ordinal-to-case tables, four over Status and one over OpenState, filled once in
 * the static block when the class is first used. Each array is sized from its enum's
 * values().length, so every constant has a slot and any constant not assigned below reads 0.
 */
package nl.teltetro.ui.timelinedetail;

import app.di.Status;
import core.data.state.OpenState;

public final class TimelineDetailSwitchMaps {
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus = new int[Status.values().length];
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$;
    public static final int[] $SwitchMap$core$data$state$OpenState;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$$;

    static {
        // The first Status table numbers LOADING 1, SUCCESS 2 and ERROR 3.
        Status loading = Status.LOADING;
        $SwitchMap$core$data$resource$ResourceStatus[loading.ordinal()] = 1;
        Status success = Status.SUCCESS;
        $SwitchMap$core$data$resource$ResourceStatus[success.ordinal()] = 2;
        Status error = Status.ERROR;
        $SwitchMap$core$data$resource$ResourceStatus[error.ordinal()] = 3;
        // The remaining three Status tables all use SUCCESS 1, LOADING 2 and ERROR 3, unlike the
        // first. The number 1 therefore means LOADING in the first array and SUCCESS in the other
        // three, so a case number must be matched against the array it came from.
        $SwitchMap$core$data$resource$ResourceStatus$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$[loading.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$[error.ordinal()] = 3;
        $SwitchMap$core$data$resource$ResourceStatus$$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$[loading.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$$[error.ordinal()] = 3;
        // OpenState gets OPEN as 1 and CLOSED as 2, and any other OpenState constant reads 0 and
        // matches neither case.
        $SwitchMap$core$data$state$OpenState = new int[OpenState.values().length];
        $SwitchMap$core$data$state$OpenState[OpenState.OPEN.ordinal()] = 1;
        $SwitchMap$core$data$state$OpenState[OpenState.CLOSED.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$$$ = new int[Status.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$$[loading.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$$$[error.ordinal()] = 3;
    }
}
