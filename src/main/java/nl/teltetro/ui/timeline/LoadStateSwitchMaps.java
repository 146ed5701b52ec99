package nl.teltetro.ui.timeline;

import core.data.resource.ResourceStatus;

/**
 * Four separate tables over ResourceStatus, each built at class initialisation with its own
 * numbering.
 */
public final class LoadStateSwitchMaps {
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus = new int[ResourceStatus.values().length];
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$;
    public static final int[] $SwitchMap$core$data$resource$ResourceStatus$$$;

    static {
        ResourceStatus error = ResourceStatus.ERROR;
        $SwitchMap$core$data$resource$ResourceStatus[error.ordinal()] = 1;
        ResourceStatus loading = ResourceStatus.LOADING;
        $SwitchMap$core$data$resource$ResourceStatus[loading.ordinal()] = 2;
        ResourceStatus success = ResourceStatus.SUCCESS;
        $SwitchMap$core$data$resource$ResourceStatus[success.ordinal()] = 3;
        // SUCCESS comes first here, reversing the order used in the first table.
        $SwitchMap$core$data$resource$ResourceStatus$ = new int[ResourceStatus.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$[loading.ordinal()] = 2;
        $SwitchMap$core$data$resource$ResourceStatus$[error.ordinal()] = 3;
        // Only LOADING and ERROR are numbered here, so SUCCESS reads 0.
        $SwitchMap$core$data$resource$ResourceStatus$$ = new int[ResourceStatus.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$[loading.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$[error.ordinal()] = 2;
        // Only SUCCESS and ERROR are numbered here, so LOADING reads 0.
        $SwitchMap$core$data$resource$ResourceStatus$$$ = new int[ResourceStatus.values().length];
        $SwitchMap$core$data$resource$ResourceStatus$$$[success.ordinal()] = 1;
        $SwitchMap$core$data$resource$ResourceStatus$$$[error.ordinal()] = 2;
    }
}
