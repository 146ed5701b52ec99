/*
 * Maps AnswerState ordinals to the case numbers 1 to 3 for DEFAULT, WON and VOTED_FOR, and any
 * other AnswerState constant reads 0.
 */
package nl.teltetro.ui.poll;

public final class PollChoiceSwitchMap {
    public static final int[] $SwitchMap$nl$teltetro$ui$poll$ChoiceState = new int[AnswerState.values().length];

    static {
        $SwitchMap$nl$teltetro$ui$poll$ChoiceState[AnswerState.DEFAULT.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$poll$ChoiceState[AnswerState.WON.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$poll$ChoiceState[AnswerState.VOTED_FOR.ordinal()] = 3;
    }
}
