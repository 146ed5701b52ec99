/*
 * Holds Koin definitions for the timeline: a repository built from api and fetcher bindings, and a
 * view model combining that repository with delegates and a caller-supplied mode.
 */
package app.di

import nl.teltetro.data.timeline.TimelineRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import nl.teltetro.ui.timeline.TimelineMode
import nl.teltetro.ui.timeline.TimelineViewModel

object TimelineFactory : (Scope, ParametersHolder) -> TimelineRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = TimelineRepository(
        api = scope.get(),
        timelineFetcher = scope.get()
    )
}

internal object TimelineViewModelFactory : (Scope, ParametersHolder) -> TimelineViewModel {

    /**
     * Requesting the view model with no parameters makes elementAt throw, since no default mode
     * exists.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewModel =
        TimelineViewModel(
            // the mode is passed as the first definition parameter
            mode = parameters.elementAt(0, TimelineMode::class),
            timelineRepository = scope.get(),
            mgpDelegate = scope.get(),
            offerDelegate = scope.get(),
            userStore = scope.get(),
        )
}
