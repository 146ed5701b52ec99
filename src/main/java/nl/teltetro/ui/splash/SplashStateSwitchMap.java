/*
 * Gives Status.LOADING case 1 and Status.ERROR case 2, so SUCCESS and any other status stay 0 and
 * match neither case.
 */
package nl.teltetro.ui.splash;

import app.di.Status;

public final class SplashStateSwitchMap {
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus = new int[Status.values().length];

    static {
        $SwitchMap$core$data$resource$ResourceStatus[Status.LOADING.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus[Status.ERROR.ordinal()] = 2;
    }
}
