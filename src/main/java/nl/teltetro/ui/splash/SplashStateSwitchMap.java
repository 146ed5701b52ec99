package nl.teltetro.ui.splash;

import core.data.resource.ResourceStatus;

/**
 * Only LOADING and ERROR are numbered; SUCCESS and any other status read 0.
 */
public final class SplashStateSwitchMap {
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus = new int[ResourceStatus.values().length];

    static {
        $SwitchMap$core$data$resource$ResourceStatus[ResourceStatus.LOADING.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus[ResourceStatus.ERROR.ordinal()] = 2;
    }
}
