package app.di

import nl.teltetro.ui.timeline.TimelineMode
import nl.teltetro.ui.timeline.TimelineViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineFactory : (Scope, ParametersHolder) -> TimelineViewModel {

    /**
     * Callers must pass a TimelineMode as parameter 0; otherwise elementAt throws and nothing is
     * built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewModel =
        TimelineViewModel(
            // the mode is passed as the first definition parameter
            mode = parameters.elementAt(0, TimelineMode::class),
            timelineRepository = scope.get(),
            mgpPresenter = scope.get(),
            offerViewModel = scope.get(),
            userStore = scope.get(),
        )
}
