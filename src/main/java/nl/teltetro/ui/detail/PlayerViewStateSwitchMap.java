/*
 * Maps PlayerState ordinals to case numbers PLAYING 1, PAUSED 2, ENDED 3; the table has a slot per
 * constant, and any other state reads 0.
 */
package nl.teltetro.ui.detail;

import nl.teltetro.ui.player_view.PlayerState;

public final class PlayerViewStateSwitchMap {
  public static final int[] $SwitchMap$nl$teltetro$ui$player_view$PlayerViewState = new int[PlayerState.values().length];

  static {
    $SwitchMap$nl$teltetro$ui$player_view$PlayerViewState[PlayerState.PLAYING.ordinal()] = 1;
    $SwitchMap$nl$teltetro$ui$player_view$PlayerViewState[PlayerState.PAUSED.ordinal()] = 2;
    $SwitchMap$nl$teltetro$ui$player_view$PlayerViewState[PlayerState.ENDED.ordinal()] = 3;
  }
}
