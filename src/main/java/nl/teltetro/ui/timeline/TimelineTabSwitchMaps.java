/*
 * Two tables over TimelineMode ordinals carry identical numbering, TIMELINE 1 and VIDEOS 2, and
 * each is filled once at class initialization. They are separate arrays, so changing one table's
 * numbering leaves readers of the other unaffected.
 */
package nl.teltetro.ui.timeline;

public final class TimelineTabSwitchMaps {
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$TimelineTab = new int[TimelineMode.values().length];
    public static final int[] $SwitchMap$nl$teltetro$ui$timeline$TimelineTab$;

    static {
        TimelineMode timeline = TimelineMode.TIMELINE;
        $SwitchMap$nl$teltetro$ui$timeline$TimelineTab[timeline.ordinal()] = 1;
        TimelineMode videos = TimelineMode.VIDEOS;
        $SwitchMap$nl$teltetro$ui$timeline$TimelineTab[videos.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$timeline$TimelineTab$ = new int[TimelineMode.values().length];
        $SwitchMap$nl$teltetro$ui$timeline$TimelineTab$[timeline.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$timeline$TimelineTab$[videos.ordinal()] = 2;
    }
}
