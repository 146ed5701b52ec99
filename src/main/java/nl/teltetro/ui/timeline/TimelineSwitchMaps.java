/*
 * Builds three ordinal-to-case tables: two over TimelineAdapter.FooterState with different
 * numbering, and one over TimelineLayout. All three are filled in the static block on first use of
 * the class. Each entry is the case number that a reader of that array gets for that constant, and
 * unlisted constants read 0.
 */
package nl.teltetro.ui.timeline;

public final class TimelineSwitchMaps {
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState = new int[TimelineAdapter.FooterState.values().length];
    public static final int[] $SwitchMap$nl$teltetro$data$timeline$DisplayType;
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$;

    static {
        TimelineAdapter.FooterState loading = TimelineAdapter.FooterState.LOADING;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[loading.ordinal()] = 1;
        TimelineAdapter.FooterState error = TimelineAdapter.FooterState.ERROR;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[error.ordinal()] = 2;
        TimelineAdapter.FooterState none = TimelineAdapter.FooterState.NONE;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState[none.ordinal()] = 3;
        // Four TimelineLayout constants get cases 1 to 4 in the order IMAGE_ONLY, TITLE_ON_IMAGE,
        // TITLE_BELOW_IMAGE and FULL. Any other layout constant reads 0.
        $SwitchMap$nl$teltetro$data$timeline$DisplayType = new int[nl.teltetro.data.timeline.TimelineLayout.values().length];
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.TimelineLayout.IMAGE_ONLY.ordinal()] = 1;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.TimelineLayout.TITLE_ON_IMAGE.ordinal()] = 2;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.TimelineLayout.TITLE_BELOW_IMAGE.ordinal()] = 3;
        $SwitchMap$nl$teltetro$data$timeline$DisplayType[nl.teltetro.data.timeline.TimelineLayout.FULL.ordinal()] = 4;
        // The same three FooterState constants are rotated here so that NONE is 1, LOADING 2 and
        // ERROR 3. The two arrays give different numbers for one constant; for example, ERROR
        // yields 2 from the first array and 3 from this one.
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$ = new int[TimelineAdapter.FooterState.values().length];
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[none.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[loading.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$timeline$Timeline$LoadState$[error.ordinal()] = 3;
    }
}
