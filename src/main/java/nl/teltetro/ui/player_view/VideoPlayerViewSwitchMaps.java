/*
 * Builds lookup tables that turn an enum constant's ordinal into a small case number, so code can
 * branch on a player mode or an ad event type by reading an int array. All five arrays are filled
 * once in the static block when the class is first used, and nothing here writes them again. Each
 * array is sized from its enum's values().length, so every constant has a slot and any constant
 * not assigned below keeps Java's default of 0.
 */
package nl.teltetro.ui.player_view;

import com.google.ads.interactivemedia.v3.api.AdEvent;

public final class VideoPlayerViewSwitchMaps {
    /**
     * Indexed by PlayerMode ordinal, with DETAIL set to 1 and LIVE_STREAM set to 2. Any other mode
     * keeps 0, which matches no case number, so reading this table for such a mode selects neither
     * branch.
     */
    public static final int[] $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode = new int[QVideoPlayerView.PlayerMode.values().length];
    public static final int[] $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$;
    public static final int[] $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$;
    public static final int[] $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType;
    public static final int[] $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$$;

    static {
        QVideoPlayerView.PlayerMode detail = QVideoPlayerView.PlayerMode.DETAIL;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode[detail.ordinal()] = 1;
        QVideoPlayerView.PlayerMode liveStream = QVideoPlayerView.PlayerMode.LIVE_STREAM;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode[liveStream.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$ = new int[QVideoPlayerView.PlayerMode.values().length];
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$[detail.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$[liveStream.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$ = new int[QVideoPlayerView.PlayerMode.values().length];
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$[detail.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$[liveStream.ordinal()] = 2;
        // Only six ad event types get numbers, from CLICKED as 1 to COMPLETED as 6, in the order
        // assigned below. Every other AdEventType keeps 0 and so matches none of the six cases.
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType = new int[AdEvent.AdEventType.values().length];
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.CLICKED.ordinal()] = 1;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.TAPPED.ordinal()] = 2;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.AD_BREAK_STARTED.ordinal()] = 3;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.AD_BREAK_ENDED.ordinal()] = 4;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.STARTED.ordinal()] = 5;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.COMPLETED.ordinal()] = 6;
        // This fourth PlayerMode table reverses the numbering to LIVE_STREAM 1 and DETAIL 2. A
        // case number therefore means something only together with the array it was read from:
        // using this array where another PlayerMode table belongs would send each mode down the
        // other's branch.
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$$ = new int[QVideoPlayerView.PlayerMode.values().length];
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$$[liveStream.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$player_view$QVideoPlayerView$PlayerMode$$$[detail.ordinal()] = 2;
    }
}
