/*
 * Holds two ordinal-to-case tables, one over the view-side PollViewState and one over the
 * data-side PollState, and both are filled once when the class initializes.
 */
package nl.teltetro.ui.poll;

public final class PollPhaseSwitchMaps {
    public static final int[] $SwitchMap$nl$teltetro$ui$poll$PollPhase = new int[PollViewState.values().length];
    public static final int[] $SwitchMap$nl$teltetro$data$poll$PollStatus;

    static {
        $SwitchMap$nl$teltetro$ui$poll$PollPhase[PollViewState.HIDDEN.ordinal()] = 1;
        $SwitchMap$nl$teltetro$ui$poll$PollPhase[PollViewState.VOTING.ordinal()] = 2;
        $SwitchMap$nl$teltetro$ui$poll$PollPhase[PollViewState.VOTED.ordinal()] = 3;
        $SwitchMap$nl$teltetro$ui$poll$PollPhase[PollViewState.RESULTS.ordinal()] = 4;
        // The data-side table numbers VOTING 1, RESULTS 2 and HIDDEN 3, in a different order from
        // the view table above. For example, 1 means VOTING here but HIDDEN there.
        $SwitchMap$nl$teltetro$data$poll$PollStatus = new int[nl.teltetro.data.poll.PollState.values().length];
        $SwitchMap$nl$teltetro$data$poll$PollStatus[nl.teltetro.data.poll.PollState.VOTING.ordinal()] = 1;
        $SwitchMap$nl$teltetro$data$poll$PollStatus[nl.teltetro.data.poll.PollState.RESULTS.ordinal()] = 2;
        $SwitchMap$nl$teltetro$data$poll$PollStatus[nl.teltetro.data.poll.PollState.HIDDEN.ordinal()] = 3;
    }
}
