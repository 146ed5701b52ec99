package nl.teltetro.ui.main;

import nl.teltetro.ui.player_view.PlayerState;

public final class MainPlayerModeSwitchMap {
  /**
   * There are four tables over PlayerState, one per switch, and each numbers its cases on its own.
   */
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState = new int[PlayerState.values().length];
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$;
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$$;
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$$$;

  static {
    PlayerState playingVideo = PlayerState.PLAYING_VIDEO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[playingVideo.ordinal()] = 1;
    PlayerState castingVideo = PlayerState.CASTING_VIDEO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[castingVideo.ordinal()] = 2;
    PlayerState playingAudio = PlayerState.PLAYING_AUDIO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[playingAudio.ordinal()] = 3;
    PlayerState castingAudio = PlayerState.CASTING_AUDIO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[castingAudio.ordinal()] = 4;
    PlayerState audioPaused = PlayerState.AUDIO_PAUSED;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[audioPaused.ordinal()] = 5;
    PlayerState videoStopped = PlayerState.VIDEO_STOPPED;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[videoStopped.ordinal()] = 6;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$ = new int[PlayerState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[playingVideo.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[castingVideo.ordinal()] = 2;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[playingAudio.ordinal()] = 3;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[castingAudio.ordinal()] = 4;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[audioPaused.ordinal()] = 5;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[videoStopped.ordinal()] = 6;
    // This table puts the audio states first: PLAYING_AUDIO is 1 and PLAYING_VIDEO is 3.
    // AUDIO_PAUSED and VIDEO_STOPPED stay 0.
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$ = new int[PlayerState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[playingAudio.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[castingAudio.ordinal()] = 2;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[playingVideo.ordinal()] = 3;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[castingVideo.ordinal()] = 4;
    // Only the two video states are mapped here. Every other PlayerState reads 0 and takes the
    // default branch.
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$ = new int[PlayerState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$[playingVideo.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$[castingVideo.ordinal()] = 2;
  }
}
