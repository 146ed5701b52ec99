package nl.teltetro.ui.timeline;

public final class TimelineSwitchMaps {
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState = new int[Timeline.LoadState.values().length];
    /**
     * DisplayType comes from the data package. FULL is 4, and any display type not listed reads 0.
     */
    public static final int[] $SwitchMap$nl$teltetro$data$timeline$DisplayType;
    /**
     * Same enum as the first table, but numbered NONE, LOADING, ERROR; each table's numbers stand
     * alone.
     */
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$;

    static {
        // All three LoadState constants are numbered, so a LoadState reads 0 only if the enum
        // gains a value.
        Timeline.LoadState loading = Timeline.LoadState.LOADING;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[loading.ordinal()] = 1;
        Timeline.LoadState error = Timeline.LoadState.ERROR;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[error.ordinal()] = 2;
        Timeline.LoadState none = Timeline.LoadState.NONE;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[none.ordinal()] = 3;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType = new int[nl.teltetro.data.timeline.DisplayType.values().length];
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.DisplayType.IMAGE_ONLY.ordinal()] = 1;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.DisplayType.TITLE_ON_IMAGE.ordinal()] = 2;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.DisplayType.TITLE_BELOW_IMAGE.ordinal()] = 3;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.DisplayType.FULL.ordinal()] = 4;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$ = new int[Timeline.LoadState.values().length];
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[none.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[loading.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[error.ordinal()] = 3;
    }
}
