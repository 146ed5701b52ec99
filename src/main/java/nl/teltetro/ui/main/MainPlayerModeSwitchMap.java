/*
 * Builds four PlaybackState lookup tables in one static pass, each turning a constant's ordinal
 * into a case number and leaving unlisted constants at 0. The first two tables cover the same six
 * states with identical numbering. The third covers only the four playing or casting states, with
 * audio first. The fourth covers just the two video states. Each array is sized by
 * values().length, so any ordinal is a valid index.
 */
package nl.teltetro.ui.main;

import nl.teltetro.ui.player.PlaybackState;

public final class MainPlayerModeSwitchMap {
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState = new int[PlaybackState.values().length];
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$;
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$$;
  public static final int[] $SwitchMap$nl$teltetro$ui$player$PlayerState$$$;

  static {
    // Each constant is read once into a local and reused, so all four tables are indexed by the
    // same ordinals.
    PlaybackState playingVideo = PlaybackState.PLAYING_VIDEO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[playingVideo.ordinal()] = 1;
    PlaybackState castingVideo = PlaybackState.CASTING_VIDEO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[castingVideo.ordinal()] = 2;
    PlaybackState playingAudio = PlaybackState.PLAYING_AUDIO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[playingAudio.ordinal()] = 3;
    PlaybackState castingAudio = PlaybackState.CASTING_AUDIO;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[castingAudio.ordinal()] = 4;
    PlaybackState audioPaused = PlaybackState.AUDIO_PAUSED;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[audioPaused.ordinal()] = 5;
    PlaybackState videoStopped = PlaybackState.VIDEO_STOPPED;
    $SwitchMap$nl$teltetro$ui$player$PlayerState[videoStopped.ordinal()] = 6;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$ = new int[PlaybackState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[playingVideo.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[castingVideo.ordinal()] = 2;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[playingAudio.ordinal()] = 3;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[castingAudio.ordinal()] = 4;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[audioPaused.ordinal()] = 5;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$[videoStopped.ordinal()] = 6;
    // Audio states come first here: PLAYING_AUDIO 1, CASTING_AUDIO 2, then PLAYING_VIDEO 3,
    // CASTING_VIDEO 4; AUDIO_PAUSED and VIDEO_STOPPED stay 0.
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$ = new int[PlaybackState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[playingAudio.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[castingAudio.ordinal()] = 2;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[playingVideo.ordinal()] = 3;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$[castingVideo.ordinal()] = 4;
    // Only PLAYING_VIDEO 1 and CASTING_VIDEO 2 are set; every audio, paused or stopped state reads
    // 0.
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$ = new int[PlaybackState.values().length];
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$[playingVideo.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player$PlayerState$$$[castingVideo.ordinal()] = 2;
  }
}
